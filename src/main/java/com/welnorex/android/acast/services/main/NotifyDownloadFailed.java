/*
 * ItemFilter carrying a failed download's id and message, delivered to each ServiceListener it is
 * applied to.
 */
package com.welnorex.android.acast.services.main;

final class NotifyDownloadFailed implements ItemFilter {

	private MainService service;
	/**
	 * Fixed at construction, so every listener sees the same pair.
	 */
	private long value;
	private String text;

	NotifyDownloadFailed(MainService service, long value, String text) {
		this.service = service;
		this.value = value;
		this.text = text;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Passes value and text to onDownloadFailed as episode id and error. Always returns false.
		l.onDownloadFailed(this.value, this.text);
		return false;
	}

}
