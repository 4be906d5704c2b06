package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListSyncTask implements Runnable {
    private FeedItemList parent;

    FeedItemListSyncTask(FeedItemList feedItemList) {
        this.parent = feedItemList;
    }

    @Override
    public void run() {
        // Passes the item store and the adapter's backing list to syncItems.
        AcastUtils.confirmMarkCompleted(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
