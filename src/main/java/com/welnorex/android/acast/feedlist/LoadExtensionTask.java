/*
 * Fetches one feed's item counts on the updater thread, stores them on the feed, then posts
 * ListUpdateTask to the UI thread.
 */
package com.welnorex.android.acast.feedlist;

import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.ItemCounts;

import java.util.Map;

final class LoadExtensionTask implements Runnable {

	private FeedRowAdapter owner;
	final Feed feed;
	final FeedRowHolder holder;

	LoadExtensionTask(FeedRowAdapter owner, Feed feed, FeedRowHolder holder) {
		this.owner = owner;
		this.feed = feed;
		this.holder = holder;
	}

	@Override
	public final void run() {
		// type 4 feeds are looked up by their source
		if (feed.type == 4) {
			Map info = owner.database.getItemCountsBySource(feed.id, feed.uri);
			feed.counts = (ItemCounts) info.get(feed.uri);
		}
		else {
			Map info = owner.database.getItemCountsByFeed(Long.valueOf(feed.id));
			feed.counts = (ItemCounts) info.get(feed.id);
		}

		// A feed missing from the result gets empty counts, so getView will not queue another
		// fetch for it.
		if (feed.counts == null) {
			feed.counts = new ItemCounts();
		}
		
		owner.context.runOnUiThread(new ListUpdateTask(this));
	}
}
