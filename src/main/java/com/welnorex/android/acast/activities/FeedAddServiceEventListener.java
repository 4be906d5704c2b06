package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Reacts only to onFeedRemoved, by asking whether to open the feed; every other service callback
 * is left empty.
 */
final class FeedAddServiceEventListener implements ServiceListener {

	final FeedAdd feedAdd;

	FeedAddServiceEventListener(FeedAdd feedAdd) {
		this.feedAdd = feedAdd;
	}

	@Override
	public final void onFeedChanged(final long id,String title,
			final boolean deleted) {
	}

	@Override
	public final void onMessage(final String title) {
	}

	@Override
	public final void onStopped() {
	}

	@Override
	public final void onFeedAdded(final long id) {
	}

	@Override
	public final void onFeedRemoved(final long id) {
		// The listener gets the feed id so the OK choice can act on that same feed.
		OpenAddedFeedClickListener listener = new OpenAddedFeedClickListener(this, id);
		AppUtils.showOkCancelDialog(feedAdd,
				"Do you want to open the added feed?", listener);
	}

	@Override
	public final void onError(final String message) {
	}

	@Override
	public final void onPaused() {
	}

	@Override
	public final void onResumed() {
	}

	@Override
	public final void onDestroyed() {
	}

	@Override
	public final void onStarted() {
	}

	@Override
	public final void onFeedRenamed(final long id, final String title) {
	}

	@Override
	public final void onMessageWithDetail(final String message, final String detail) {
	}

}
