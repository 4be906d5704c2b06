/*
 * ItemFilter that announces a newly added feed by id to each ServiceListener it is applied to; the
 * id is fixed at construction.
 */
package com.welnorex.android.acast.services.main;

final class NotifyFeedAdded implements ItemFilter {

	private MainService service;
	private long feedId;

	NotifyFeedAdded(MainService service, long feedId) {
		this.service = service;
		this.feedId = feedId;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Forwards feedId to onFeedAdded and always returns false.
		l.onFeedAdded(this.feedId);
		return false;
	}

}
