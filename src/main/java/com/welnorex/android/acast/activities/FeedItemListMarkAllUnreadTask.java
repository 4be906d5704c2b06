/*
 * Runnable form of the mark-all-unread action for a FeedItemList. The list is both context and
 * last argument, and itemStore and adapter.items are read at run time.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListMarkAllUnreadTask implements Runnable {
    private FeedItemList parent;

    FeedItemListMarkAllUnreadTask(FeedItemList feedItemList) {
        parent = feedItemList;
    }

    @Override
    public void run() {
        // Asks to mark all the adapter's current items unread (confirmMarkNotCompleted).
        AcastUtils.confirmMarkNotCompleted(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
