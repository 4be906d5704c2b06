/*
 * Copies the stored feed's username and password onto a freshly parsed feed. It keeps the stored
 * icon URL when that is non-empty, and otherwise keeps the parsed one.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.feed.FeedListener;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;

final class FeedInfoMerger implements FeedListener {

	private UpdateNotifier service;
	private Feed feedInfo;

	FeedInfoMerger(UpdateNotifier service, Feed feedInfo) {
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
	}
}
