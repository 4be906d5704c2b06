package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.model.Feed;

import java.io.FileNotFoundException;

/**
 * Updates one feed by id while holding the lock named UpdateNotifier.TAG. FeedAddTask uses the
 * same name, so if both run at once the first to finish releases the wake and wifi locks.
 */
final class FeedUpdateTask implements Runnable {
	private FeedManager owner;
	private long feedId;

	FeedUpdateTask(FeedManager owner, long feedId) {
		this.owner = owner;
		this.feedId = feedId;
	}

	public final void run() {
		owner.holder.service.acquireLock(UpdateNotifier.TAG); //$NON-NLS-1$
		// Stays null if loading the feed fails, so notifyFeedFailed can receive null.
		String url= null;
		try {
			Feed feed= owner.holder.service.getDatabase().getFeed(feedId);
			// The feed title is what gets passed to notifyFeedUpdated and notifyFeedFailed.
			url= feed.getTitle();
			UpdateNotifier.showUpdateProgress(owner.holder,
					"Updating feed", "Updating " + url,
					1, 0);
			UpdateNotifier.runFeedUpdate(owner.holder, feed, true);
			owner.holder.service.notifyFeedUpdated(url);
			AppUtils.showShortToastText(owner.holder.service, "Updated " + url); //$NON-NLS-1$
			owner.holder.cancelNotification();
		} catch (FileNotFoundException e) {
			Logger.errorWithThrowable(UpdateNotifier.TAG, e.getMessage(), e);
			owner.holder.service.notifyFeedFailed(url, "File not found..."); //$NON-NLS-1$
			AppUtils.showLongToastText(owner.holder.service, "File not found..."); //$NON-NLS-1$
			owner.holder.cancelNotification();
		} catch (Throwable e) {
			owner.holder.service.notifyFeedFailed(url, e.getMessage());
			String message= url + "\n" + e.getMessage(); //$NON-NLS-1$
			Logger.errorWithThrowable(UpdateNotifier.TAG, message, e);
				AppUtils.showLongToastText(owner.holder.service, message);
			owner.holder.showExceptionNotification("Update failed", message); //$NON-NLS-1$
		} finally {
			// Runs on every outcome, so the lock is released even after a failure. The progress
			// notification is cleared above, and a failure's exception notification stays.
			AcastUtils.sendFeedItemBroadcast(owner.holder.service, owner.holder.service.getDatabase());
			owner.holder.service.releaseLock(UpdateNotifier.TAG);
		}
	}

}
