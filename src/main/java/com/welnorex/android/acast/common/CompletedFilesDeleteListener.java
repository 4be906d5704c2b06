/*
 * Dialog confirm handler that deletes the downloaded files of the completed episodes in a list,
 * then hands the screen refresh to CompletedFilesDeletedRunnable on the UI thread. The list,
 * store, callback and activity are fixed at construction. The callback is package-visible so the
 * runnable can read it.
 */
package com.welnorex.android.acast.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Episode;

import java.util.List;

/**
 * Deletes the files of the completed items among the given ones and then notifies the callback on the UI thread.
 */
final class CompletedFilesDeleteListener implements DialogInterface.OnClickListener {

	private FeedStore store;
	/**
	 * Raw list; every non-null element must be an Episode, or the cast throws ClassCastException.
	 */
	private List items;
	private Activity activity;
	
	/**
	 * May be null; files are then still deleted, but nothing is refreshed.
	 */
	final SelectionListener callback;

	CompletedFilesDeleteListener(
			List items,
			FeedStore store,
			SelectionListener callback,
			Activity activity) {
		
		super();
		this.items = items;
		this.store = store;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A null list does nothing at all, and the callback is left untouched.
		if (items != null) {
			Episode item;
			// The size is read once, so the list must not change during the loop.
			final int size = items.size();
			for(int i = 0; i < size; ++i) {
				item = (Episode) items.get(i);
				// Only completed items lose their files, and null entries are skipped. For
				// example, with three items of which one is completed, one file is deleted.
				if (item != null && item.completed) {
					AcastUtils.deleteItemFile(store, item);
				}
			}
			// The callback is disabled before the redraw is posted to the UI thread.
			if (callback != null) {
				callback.loadState(false);
				// activity must be non-null whenever callback is set.
				activity.runOnUiThread(new CompletedFilesDeletedRunnable(this));
			}
		}
	}
}
