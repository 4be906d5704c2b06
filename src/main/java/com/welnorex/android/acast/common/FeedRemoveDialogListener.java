package com.welnorex.android.acast.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Feed;

/**
 * Removes a feed together with its files and then notifies the callback on the UI thread.
 */
final class FeedRemoveDialogListener implements DialogInterface.OnClickListener {

	private Feed feed;
	private FeedStore store;
	
	final SelectionListener callback;

	final Activity activity;

	/** Whether the last click removed the feed; FeedRemovedRunnable reports success only then. */
	boolean removed;

	FeedRemoveDialogListener(
			Activity activity, 
			FeedStore store, 
			Feed feed,
			SelectionListener callback) {
		
		super();
		this.activity = activity;
		this.store = store;
		this.feed = feed;
		this.callback = callback;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		removed = AcastUtils.deleteFeedWithItems(activity, store, feed);
		if (!removed) {
			AppUtils.showLongToastText(activity, "Failed to remove feed!");
		}
		// Runs whether or not the removal succeeded: the callback is re-enabled and FeedRemovedRunnable
		// (which shows the success toast only after a removal) is posted to the UI thread.
		if (callback != null) {
			callback.loadState(true);
			activity.runOnUiThread(new FeedRemovedRunnable(this));
		}
	}
}
