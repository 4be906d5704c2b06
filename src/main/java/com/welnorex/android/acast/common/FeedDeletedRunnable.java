/*
 * Posted to the UI thread by FeedDeleteDialogListener. It refreshes the callback's views, then
 * shows the success toast only if the listener's last click removed the feed.
 */
package com.welnorex.android.acast.common;

import com.welnorex.android.acast.R;

final class FeedDeletedRunnable implements Runnable {
	
	private FeedDeleteDialogListener owner;
	
	FeedDeletedRunnable(FeedDeleteDialogListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.callback.updateViews();
		if (owner.removed) {
			AppUtils.showShortToast(owner.activity, R.string.successfullydeletedfeed);
		}
	}
}
