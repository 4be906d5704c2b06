/*
 * Payload-free ItemFilter announcing that downloads finished to each ServiceListener it is applied
 * to.
 */
package com.welnorex.android.acast.services.main;

final class NotifyDownloadsFinished implements ItemFilter {

	private MainService service;

	NotifyDownloadsFinished(MainService service) {
		this.service = service;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Delivers onDownloadsFinished to the listener. Always returns false.
		l.onDownloadsFinished();
		return false;
	}

}
