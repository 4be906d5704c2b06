/*
 * ItemFilter that announces a download start. It carries one long fixed at construction and hands
 * it to each ServiceListener it is applied to.
 */
package com.welnorex.android.acast.services.main;

final class NotifyDownloadStarted implements ItemFilter {

	private MainService service;
	private long value;

	NotifyDownloadStarted(MainService service, long value) {
		this.service = service;
		this.value = value;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Passes value to onDownloadStarted as the episode id. Always returns false.
		l.onDownloadStarted(this.value);
		return false;
	}

}
