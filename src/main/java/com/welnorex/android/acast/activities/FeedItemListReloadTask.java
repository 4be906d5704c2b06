package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListReloadTask implements Runnable {
    private FeedItemList parent;

    FeedItemListReloadTask(FeedItemList feedItemList) {
        parent = feedItemList;
    }

    @Override
    public void run() {
        // Runs the feed-deletion confirmation over the adapter's current items.
        AcastUtils.confirmDeleteCompletedFiles(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
