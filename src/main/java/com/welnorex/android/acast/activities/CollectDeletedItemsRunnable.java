/*
 * Collects the positions of null or completed episodes in the playlist adapter and passes them to
 * MainService.removePlaylistItems; any Throwable is logged and not rethrown.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.feed.model.Episode;

import java.util.ArrayList;
import java.util.List;

final class CollectDeletedItemsRunnable implements Runnable {

    private FeedItemPlayList parent;

    CollectDeletedItemsRunnable(FeedItemPlayList parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {

        try {
            List indices = new ArrayList();
            // Walks from the end, so positions come out descending, e.g. completed items at 1 and
            // 4 give [4, 1].
            for (int i = parent.adapter.items.size() - 1; i >= 0; i--) {
                Episode item = parent.adapter.items.get(i);
                if (item == null || item.completed) {
                    indices.add(i);
                }
            }

            MainService.removePlaylistItems(parent, indices);

        } catch (Throwable t) {
            Logger.errorWithThrowable(FeedItemPlayList.TAG, t.getMessage(), t);
        }

    }
}
