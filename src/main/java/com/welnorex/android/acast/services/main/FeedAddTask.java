package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.feed.FeedParser;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Parses each path, adds the result to the database, and collects the paths that failed.
 */
final class FeedAddTask implements Runnable {
	private FeedManager owner;
	private List paths;

	FeedAddTask(FeedManager owner, List paths) {
		this.owner= owner;
		this.paths= paths;
	}

	public final void run() {
		UpdateNotifier.startUpdating(owner.holder);
		owner.holder.service.acquireLock(UpdateNotifier.TAG); //$NON-NLS-1$
		StringBuilder sb= new StringBuilder();
		final int size= paths.size();
		// Stops early once holder.updating is false or isUpdateBlocked reports a block. Paths not yet
		// reached are neither added nor reported as failed.
		for (int index= 0; owner.holder.updating && index < size && !UpdateNotifier.isUpdateBlocked(owner.holder, true); index++) {
			String path= (String) paths.get(index);
			File file= new File(path);
			String feedName= file.getName();
			UpdateNotifier.showUpdateProgress(owner.holder, "Adding feeds", "Adding " + feedName, //$NON-NLS-1$ //$NON-NLS-2$
					size, index);
			try {
				FeedParser parser= new FeedParser(owner.holder.service.app.storage);
				parser.parseUrl(path, null, null);
				// holder.settings.globalItemLimit caps how many items are built for each feed.
				Pair result= parser.buildFeed(owner.holder.settings.globalItemLimit, 0, path, true, null);
				owner.holder.service.getDatabase().addFeedEntry(result);
			} catch (FileNotFoundException e) {
				Logger.errorWithThrowable(UpdateNotifier.TAG, e.getMessage(), e);
				owner.holder.service.notifyFeedFailed(feedName, "File not found: " + path); //$NON-NLS-1$
				// A failure is recorded and the loop moves on, so one bad path does not stop the
				// rest.
				sb.append("File not found: ").append(path).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Throwable e) {
				owner.holder.service.notifyFeedFailed(feedName, e.getMessage());
				Logger.errorWithThrowable(UpdateNotifier.TAG, e.getMessage(), e);
				sb.append(path).append("\n");
			}
		}
		owner.holder.service.notifyFeedsUpdated();
		// showUpdateDone runs only when every path was added without error.
		if (sb.length() > 0) {
			owner.holder.showExceptionNotification("Failed adding feeds", sb.toString()); //$NON-NLS-1$
			AppUtils.showLongToastText(owner.holder.service, "Could not update\n" + sb.toString()); //$NON-NLS-1$
		} else {
			UpdateNotifier.showUpdateDone(owner.holder);
			AppUtils.showShortToastText(owner.holder.service, "Add feeds complete"); //$NON-NLS-1$
		}
		AcastUtils.sendFeedItemBroadcast(owner.holder.service, owner.holder.service.getDatabase());
		// Not in a finally block, so an exception thrown outside the per-path try leaves the lock
		// name held.
		owner.holder.service.releaseLock(UpdateNotifier.TAG);
	}

}
