/*
 * Payload-free ItemFilter announcing to each ServiceListener it is applied to that the feeds were
 * updated.
 */
package com.welnorex.android.acast.services.main;

final class NotifyFeedsUpdated implements ItemFilter {

	private MainService service;

	NotifyFeedsUpdated(MainService service) {
		this.service = service;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Delivers onFeedsUpdated to the listener. Always returns false.
		l.onFeedsUpdated();
		return false;
	}

}
