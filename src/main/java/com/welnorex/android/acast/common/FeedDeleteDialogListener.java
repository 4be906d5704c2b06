package com.welnorex.android.acast.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Feed;

/**
 * Dialog listener that removes a feed and then notifies the callback on the UI thread.
 */
final class FeedDeleteDialogListener implements DialogInterface.OnClickListener {

	private Feed feed;
	private FeedStore store;
	
	final SelectionListener callback;

	final Activity activity;

	/** Whether the last click removed the feed; FeedDeletedRunnable reports success only then. */
	boolean removed;

	FeedDeleteDialogListener(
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
		// success stays false for any button other than the two handled, so those buttons also
		// show the failure toast.
		boolean success = false;
		// Delete
		if (which == DialogInterface.BUTTON1) {
			success = AcastUtils.removeFeedSource(activity, store, feed);
		}
		// Clean and delete
		else if (which == DialogInterface.BUTTON3) {
			success = AcastUtils.deleteFeedWithItems(activity, store, feed);
		}
		removed = success;
		if (!success) {
			AppUtils.showLongToastText(activity, "Failed to remove feed!");
		}
		// Runs whether or not the removal succeeded: the callback is re-enabled here, and its
		// refresh (and, after a removal, the success toast) is posted to the UI thread.
		if (callback != null) {
			callback.loadState(true);
			activity.runOnUiThread(new FeedDeletedRunnable(this));
		}
	}
}
