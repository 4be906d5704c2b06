/*
 * Puts the username and password held by the add-feed task onto the parsed feed, overwriting
 * whatever the parse produced.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.feed.FeedListener;
import com.welnorex.feed.model.Feed;

final class FeedSettingsCopier implements FeedListener {

	private AddFeedTask source;

	FeedSettingsCopier(AddFeedTask source) {
		this.source = source;
	}

	@Override
	public final void onFeedParsed(Feed parsed) {
		parsed.username = this.source.username;
		parsed.password = this.source.password;
	}
}
