/*
 * Runnable that parses a feed from a path or URL with optional credentials and stores the feed and
 * its items in the database. It then announces the new feed id and shows a toast. While it runs it
 * holds the lock named UpdateNotifier.TAG and shows a one-step progress notification. Any
 * Throwable goes to FeedManager.handleAddError, and the finally block cancels the notification,
 * broadcasts the feed items and releases the lock.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.feed.FeedParser;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.util.List;

final class AddFeedTask implements Runnable {
	final String username;
	final String password;
	private FeedManager owner;
	private String path;

	AddFeedTask(FeedManager owner, String path, String username,
			String password) {
		this.owner = owner;
		this.path = path;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		owner.holder.service.acquireLock(UpdateNotifier.TAG);
		UpdateNotifier.showUpdateProgress(owner.holder, "Adding feed",
				"Adding " + new File(path).getName(), 1, 0);

		String feedTitle = null;
		try {
			FeedParser feedParser = new FeedParser(
					owner.holder.service.app.storage);
			feedParser.parseUrl(path, username, password);
			// The feed is built with the global item limit and type 0, and copies its settings
			// through FeedSettingsCopier.
			Pair parsed = feedParser.buildFeed(
					owner.holder.settings.globalItemLimit, 0, path, true,
					new FeedSettingsCopier(this));
			Feed feed = (Feed) parsed.first;
			feed.username = username;
			feed.password = password;
			// The title is captured before the database write, so handleAddError can name the feed
			// if the write fails. It stays null if parsing fails.
			feedTitle = feed.title;
			long feedId = owner.holder.service.getDatabase().addFeed(
					feed, (List) parsed.second);
			owner.holder.service.notifyFeedAdded(feedId);
			AppUtils.showLongToastText(owner.holder.service, "Added "
					+ feedTitle);
		} catch (Throwable t) {
			owner.handleAddError(t, feedTitle, path);
			// The finally block still runs before this return, so the notification, broadcast and
			// lock are handled on the error path too.
			return;
		} finally {
			owner.holder.cancelNotification();
			AcastUtils.sendFeedItemBroadcast(owner.holder.service,
					owner.holder.service.getDatabase());
			owner.holder.service.releaseLock(UpdateNotifier.TAG);
		}
	}
}
