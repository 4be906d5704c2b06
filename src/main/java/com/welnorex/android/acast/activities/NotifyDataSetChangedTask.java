/*
 * Runnable that resets the owner activity's search count to zero and tells its feed adapter the
 * data changed. It then shows the given message as a long toast unless the message is null.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;

final class NotifyDataSetChangedTask implements Runnable {

    private FeedAddTasks owner;
	private String message;

	NotifyDataSetChangedTask(FeedAddTasks owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		Logger.debug(FeedAdd.TAG, "adapter.notifyDataSetChanged()");
		this.owner.activity.searchCount = 0;
		this.owner.activity.feedAdapter.notifyDataSetChanged();
		if (this.message != null) {
			AppUtils.showLongToastText(this.owner.activity, this.message);
		}
	}
}
