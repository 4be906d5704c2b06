/*
 * Handles the descending button of the sort dialog. It copies the order picked earlier from the
 * shared AtomicInteger into the list options and sets descending. It then calls the taskRunner's
 * awaitReady and posts a FeedItemListSortTask that saves both settings.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class FeedItemListDescendingListener implements
        DialogInterface.OnClickListener {

    private FeedItemList list;

    private AtomicInteger sortOrder;

    FeedItemListDescendingListener(FeedItemList feedItemList, AtomicInteger sortOrder) {
        this.list = feedItemList;
        this.sortOrder = sortOrder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        this.list.listOptions.itemSortOrder = this.sortOrder.get();
        // Order 7 also resets the adapter before the settings are saved.
        if (this.list.listOptions.itemSortOrder == 7) {
			this.list.adapter.reset();
        }
        this.list.listOptions.descending = true;
        this.list.taskRunner.awaitReady();
        this.list.taskRunner.post(new FeedItemListSortTask(this.list));
    }
}
