/*
 * Mark-all-unread action for the playlist. FeedItemPlayList serves both as the dialog's activity
 * and as the listener notified after the change, and its dbHelper serves as the store.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

/**
 * Uses the adapter's items as they are at run time and hands them to AcastUtils.confirmMarkNotCompleted.
 */
final class PlayListMarkAllUnreadRunnable implements Runnable {

    private FeedItemPlayList parent;

    PlayListMarkAllUnreadRunnable(FeedItemPlayList parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        AcastUtils.confirmMarkNotCompleted(parent, parent.dbHelper, parent.adapter.items, parent);
    }
}
