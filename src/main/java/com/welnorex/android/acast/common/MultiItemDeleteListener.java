/*
 * On any button click, deletes the file of each episode in the list in index order through
 * AcastUtils. If a callback is set, it then calls loadState(false) and posts FilesDeletedRunnable,
 * which is given this listener, to the activity's UI thread.
 */
package com.welnorex.android.acast.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Episode;

import java.util.List;

/**
 * Deletes the files of all given items and then notifies the callback on the UI thread.
 */
final class MultiItemDeleteListener implements DialogInterface.OnClickListener {

	private FeedStore store;
	private List items;
	private Activity activity;
	
	final SelectionListener callback;

	MultiItemDeleteListener(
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
		// A null list does nothing at all: no file is deleted and the callback is not touched.
		if (items != null) {
			Episode item;
			final int size = items.size();
			// The size is read once, so the list must not change while the loop runs.
			for(int i = 0; i < size; ++i) {
				item = (Episode) items.get(i);
				AcastUtils.deleteItemFile(store, item);
			}
			if (callback != null) {
				callback.loadState(false);
				activity.runOnUiThread(new FilesDeletedRunnable(this));
			}
		}
	}
}
