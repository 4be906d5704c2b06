/*
 * Records which sort-order row the user taps into an AtomicInteger. That integer is shared with
 * the ascending and descending listeners, which read it when a button is pressed.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class FeedItemListSortOrderListener implements
        DialogInterface.OnClickListener {

    private FeedItemList list;

    private AtomicInteger sortOrder;

    FeedItemListSortOrderListener(FeedItemList feedItemList, AtomicInteger sortOrder) {
        this.list = feedItemList;
        this.sortOrder = sortOrder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // item is the index of the tapped row.
        this.sortOrder.set(item);
    }
}
