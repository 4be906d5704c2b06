/*
 * Runnable form of the delete-all-files action for a FeedItemList. The list is both context and
 * last argument, and itemStore and adapter.items are read at run time.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListDeleteAllTask implements Runnable {
    private FeedItemList parent;

    FeedItemListDeleteAllTask(FeedItemList feedItemList) {
        this.parent = feedItemList;
    }

    @Override
    public void run() {
        // Asks to delete the files of all the adapter's current items (confirmDeleteFiles).
        AcastUtils.confirmDeleteFiles(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
