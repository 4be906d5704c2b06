/*
 * ItemFilter that reports a feed failure with two strings fixed at construction. Both are
 * delivered unchanged, in the same order, to each ServiceListener it is applied to.
 */
package com.welnorex.android.acast.services.main;

final class NotifyFeedFailed implements ItemFilter {

	private MainService service;
	private String first;
	private String second;

	NotifyFeedFailed(MainService service, String first, String second) {
		this.service = service;
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Passes first and second to onFeedFailed as feed and reason. Always returns
		// false.
		l.onFeedFailed(first, second);
		return false;
	}

}
