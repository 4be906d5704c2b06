package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListLoadTask2 implements Runnable {
    private FeedItemList parent;

    FeedItemListLoadTask2(FeedItemList feedItemList) {
        this.parent = feedItemList;
    }

    @Override
    public void run() {
        // Passes the item store and the adapter's backing list to loadItems.
        AcastUtils.confirmDeleteFiles(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
