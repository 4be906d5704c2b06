/*
 * First step of the header icon load. It looks up the feed's icon in the shared IconCache and
 * hands the result to FeedItemListIconApplyTask on the UI thread. list is package-visible because
 * the apply task reads the header through it.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.util.Pair;

final class FeedItemListIconLoadTask implements Runnable {

    final FeedItemList list;

    private Feed feed;

    FeedItemListIconLoadTask(FeedItemList feedItemList, Feed feed) {
        this.list = feedItemList;
        this.feed = feed;
    }

    @Override
    public final void run() {
		// The icon is fetched here, and views are touched only through runOnUiThread.
		Pair itemIcon = IconCache.INSTANCE.getItemIcon(this.feed, this.list.getResources());
        this.list.runOnUiThread(new FeedItemListIconApplyTask(this, itemIcon));
    }
}
