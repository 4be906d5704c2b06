/*
 * Runnable form of the mark-all-read action for a FeedItemList. The list is both context and last
 * argument, and itemStore and adapter.items are read at run time.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListMarkAllReadTask implements Runnable {
    private FeedItemList parent;

    FeedItemListMarkAllReadTask(FeedItemList feedItemList) {
        this.parent = feedItemList;
    }

    @Override
    public void run() {
        // Asks to mark all the adapter's current items read (confirmMarkCompleted).
        AcastUtils.confirmMarkCompleted(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
