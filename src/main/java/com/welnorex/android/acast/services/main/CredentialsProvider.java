/*
 * Supplies the username and password for one download item by finding the feed it belongs to in
 * the database and reading that feed's stored credentials. When no feed is found, it logs a
 * warning and returns null.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.model.DownloadItem;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.StringArraySource;

final class CredentialsProvider implements StringArraySource {

	private DownloadManager downloader;
	private DownloadItem feedItem;

	CredentialsProvider(DownloadManager downloader, DownloadItem feedItem) {
		this.downloader = downloader;
		this.feedItem = feedItem;
	}

	/**
	 * @return String[] (username, password)
	 */
	@Override
	public final String[] getValues() {
		Long feedId = this.downloader.service.getDatabase().getFeedItemLong(
				this.feedItem.id, "feed_id");
		// A null or -1 feed id means there is no feed row to read credentials from.
		if (feedId != null && feedId.longValue() != -1L) {
			Feed feed = this.downloader.service.getDatabase().getFeed(feedId.longValue());
			if (null != feed) {
				return new String[] { feed.username, feed.password };
			}
		}
		Logger.warn(DownloadManager.TAG,
				"Authorize exception. No credentials found!");
		return null;
	}
}
