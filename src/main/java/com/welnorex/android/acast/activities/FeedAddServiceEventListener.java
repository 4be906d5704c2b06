/*
 * Listens to service events for FeedAdd and turns a feed-added event into an OK/Cancel prompt.
 * OpenAddedFeedClickListener gets this listener and the new id, so the OK choice has both the feed
 * and a way back to the activity.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Reacts only to onFeedAdded, by asking whether to open the feed; every other service callback
 * is left empty.
 */
final class FeedAddServiceEventListener implements ServiceListener {

	/**
	 * Package-visible and also used as the dialog's context in onFeedAdded.
	 */
	final FeedAdd feedAdd;

	FeedAddServiceEventListener(FeedAdd feedAdd) {
		this.feedAdd = feedAdd;
	}

	/**
	 * The empty handlers only satisfy the interface, so play, download and update events give no
	 * feedback on this screen.
	 */
	@Override
	public final void onPlayingChanged(final long id,String title,
			final boolean deleted) {
	}

	@Override
	public final void onPlayerError(final String title) {
	}

	@Override
	public final void onDownloadQueueChanged() {
	}

	@Override
	public final void onDownloadStarted(final long id) {
	}

	@Override
	public final void onFeedAdded(final long id) {
		// The listener gets the feed id so the OK choice can act on that same feed.
		OpenAddedFeedClickListener listener = new OpenAddedFeedClickListener(this, id);
		// The prompt text is a fixed English string, not a string resource.
		AppUtils.showOkCancelDialog(feedAdd,
				"Do you want to open the added feed?", listener);
	}

	@Override
	public final void onFeedUpdated(final String message) {
	}

	@Override
	public final void onPlaylistFinished() {
	}

	@Override
	public final void onPlaylistChanged() {
	}

	@Override
	public final void onFeedsUpdated() {
	}

	@Override
	public final void onDownloadsFinished() {
	}

	@Override
	public final void onDownloadFailed(final long id, final String title) {
	}

	@Override
	public final void onFeedFailed(final String message, final String detail) {
	}

}
