/*
 * Runnable that downloads a podcast URL's content with optional credentials and hashes it with
 * MD5. PodcastLoader builds a feed and items from it with the global item limit and the storage
 * root. The task stores them, announces the new feed id and shows a toast. The lock named
 * UpdateNotifier.TAG and a one-step progress notification are held for the whole run. Any
 * Throwable goes to FeedManager.handleAddError, and the finally block cancels the notification and
 * releases the lock on success and on failure.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.PodcastLoader;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.util.List;

final class AddUrlTask implements Runnable {
	private String username;
	private String password;
	final FeedManager owner;
	final String url;

	AddUrlTask(FeedManager owner, String url, String username, String password) {
		this.owner = owner;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		owner.holder.service.acquireLock(UpdateNotifier.TAG);
		UpdateNotifier.showUpdateProgress(owner.holder, "Adding url",
				"Adding " + new File(url).getName(), 1, 0);

		String feedTitle = null;
		try {
			String content = HttpUtils.downloadContent(url, username, password,
					new FailedAuthorizer(this));
			// A null download is turned into an exception, so it takes the same handleAddError
			// path as a network failure.
			if (content == null) {
				throw new Exception("content is null");
			}
			String md5 = HttpUtils.md5Hex(content);
			ACastApplication application = (ACastApplication) owner.holder.service
					.getApplication();
			Pair parsed = PodcastLoader.buildPodcast(url,
					content, md5, owner.holder.settings.globalItemLimit, null,
					application.storage.getRoot());

			Feed feed = (Feed) parsed.first;
			// The credentials are stored on the feed, so later updates can fetch it with them.
			feed.username = username;
			feed.password = password;
			feedTitle = feed.title;
			List items = (List) parsed.second;
			long feedId = owner.holder.service.getDatabase().addFeed(
					feed, items);
			owner.holder.service.notifyFeedAdded(feedId);
			AppUtils.showLongToastText(owner.holder.service, "Added "
					+ feedTitle);
		} catch (Throwable t) {
			owner.handleAddError(t, feedTitle, url);
			return;
		} finally {
			owner.holder.cancelNotification();
			owner.holder.service.releaseLock(UpdateNotifier.TAG);
		}
	}
}
