package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListRefreshTask implements Runnable {
    private FeedItemList parent;

    FeedItemListRefreshTask(FeedItemList feedItemList) {
        parent = feedItemList;
    }

    @Override
    public void run() {
        // Runs confirmMarkNotCompleted over the adapter's current items, passing the list as context and
        // callback.
        AcastUtils.confirmMarkNotCompleted(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
