/*
 * ItemFilter that reports one updated feed, named by a string fixed at construction, to each
 * ServiceListener it is applied to.
 */
package com.welnorex.android.acast.services.main;

final class NotifyFeedUpdated implements ItemFilter {

	private MainService service;
	private String value;

	NotifyFeedUpdated(MainService service, String value) {
		this.service = service;
		this.value = value;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Reports value through onFeedUpdated. Always returns false.
		l.onFeedUpdated(value);
		return false;
	}

}
