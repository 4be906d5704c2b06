/*
 * On any button click, deletes one episode's file through AcastUtils. If a callback is set, it
 * calls loadState(false) and updateViews directly on the calling thread, and then always toasts
 * the episode title followed by "deleted."
 */
package com.welnorex.android.acast.common;

import android.content.Context;
import android.content.DialogInterface;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Episode;

/**
 * Deletes the file of a single item, notifies the callback and shows a confirmation.
 */
final class ItemDeleteDialogListener implements DialogInterface.OnClickListener {

	private FeedStore store;
	private Episode item;
	private Context context;
	private SelectionListener callback;

	ItemDeleteDialogListener(
			FeedStore store, 
			Episode item, 
			SelectionListener callback, 
			Context context) {
		
		super();
		this.store = store;
		this.item = item;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// The which argument is ignored, so every button of the dialog deletes the file.
		AcastUtils.deleteItemFile(store, item);

		if (callback != null) {
			callback.loadState(false);
			callback.updateViews();
		}

		AppUtils.showShortToastText(context, item.title + " deleted.");
	}
}
