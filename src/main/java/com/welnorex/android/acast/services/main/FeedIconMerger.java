/*
 * Runs when a feed is parsed and carries over what the stored feed already knows. That is its
 * credentials, its icon URL when one is set, and the per-source icon paths saved in the database
 * for the parsed summaries.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.feed.FeedListener;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.util.Collection;
import java.util.Map;

final class FeedIconMerger implements FeedListener {

	private UpdateNotifier service;
	private Feed feedInfo;

	FeedIconMerger(UpdateNotifier service, Feed feedInfo) {
		this.service = service;
		this.feedInfo = feedInfo;
	}

	@Override
	public final void onFeedParsed(Feed parsed) {
		parsed.username = this.feedInfo.username;
		parsed.password = this.feedInfo.password;
		if (!HttpUtils.isNullOrEmpty(this.feedInfo.iconUrl)) {
			parsed.iconUrl = this.feedInfo.iconUrl;
		}

		if (parsed.summaries != null) {
			Map<String, String> icons = this.service.service.getDatabase()
					.getGoogleReaderValues(this.feedInfo.id, "iconpath");

			for (final FeedSummary fs : (Collection<FeedSummary>) parsed.summaries.values()) {
				if (fs.source != null) {
					String iconPath = null;
					if (icons != null) {
						iconPath = icons.get(fs.source);
					}
					// With no stored path, the icon is fetched. A stored path is used only if it
					// is the noicon marker or the file still exists, so a path to a deleted file
					// leaves the summary's iconPath unchanged.
					if (null == iconPath) {
						ACastApplication app = (ACastApplication) this.service.service
								.getApplication();
						AcastUtils.downloadGoogleReaderIcon(fs, parsed.uri,
								app.storage);
					} else if ("noicon".equals(iconPath)
							|| (new File(iconPath).exists())) {
						fs.iconPath = iconPath;
					}
				}
			}
		}
	}
}
