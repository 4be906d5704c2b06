/*
 * Asks AcastUtils to confirm marking every playlist item completed, passing the playlist activity
 * both as the context and as the selection callback.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

/**
 * Reads adapter.items when it runs, not when it was built.
 */
final class PlayListMarkAllReadRunnable implements Runnable {

    private FeedItemPlayList parent;

    PlayListMarkAllReadRunnable(FeedItemPlayList parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        AcastUtils.confirmMarkCompleted(parent, parent.dbHelper, parent.adapter.items, parent);
    }
}
