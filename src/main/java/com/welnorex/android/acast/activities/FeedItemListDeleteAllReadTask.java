/*
 * Runnable form of the delete-completed-files action for a FeedItemList. The list serves as both
 * context and last argument, and itemStore and adapter.items are read when run, not when built.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListDeleteAllReadTask implements Runnable {
    private FeedItemList parent;

    FeedItemListDeleteAllReadTask(FeedItemList feedItemList) {
        parent = feedItemList;
    }

    @Override
    public void run() {
        // Asks to delete the files of the adapter's completed items (confirmDeleteCompletedFiles).
        AcastUtils.confirmDeleteCompletedFiles(parent, parent.itemStore, parent.adapter.items, parent);
    }
}
