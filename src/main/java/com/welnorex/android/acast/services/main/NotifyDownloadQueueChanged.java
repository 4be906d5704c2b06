/*
 * Payload-free ItemFilter that tells each ServiceListener it is applied to that the download queue
 * changed.
 */
package com.welnorex.android.acast.services.main;

final class NotifyDownloadQueueChanged implements ItemFilter {

	private MainService service;

	NotifyDownloadQueueChanged(MainService service) {
		this.service = service;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Delivers onDownloadQueueChanged to the listener. Always returns false.
		l.onDownloadQueueChanged();
		return false;
	}

}
