/*
 * Dialog confirm handler that marks every listed episode completed, resets its bookmark to 0 and
 * saves it through FeedStore. It then posts MarkedCompletedRunnable to the UI thread to redraw.
 * The updater is package-visible because that runnable reads it.
 */
package com.welnorex.android.acast.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Episode;

import java.util.List;

/**
 * Marks the selected episodes completed at position 0, saves each one, then refreshes through the
 * updater.
 */
final class MarkCompletedClickListener implements DialogInterface.OnClickListener {
    /**
     * Raw list; each non-null element is cast to Episode.
     */
    private List items;
    private FeedStore store;
    final SelectionListener updater;
    private Activity activity;

    /**
     * updater may be null; activity is used only when updater is set.
     */
    MarkCompletedClickListener(List selectedItems, FeedStore dataStore, SelectionListener updater, Activity activity) {
        this.items = selectedItems;
        this.store = dataStore;
        this.updater = updater;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(items != null) {
            // The size is read once, so the list must not grow or shrink during the loop.
            int n = items.size();
            for (int i = 0; i < n; i++) {
                Episode feedItem = (Episode) items.get(i);
                // Null entries are skipped, not treated as an error.
                if(feedItem != null) {
                    feedItem.completed = true;
                    // Both fields are set before the save, so one updateFeedItemState call stores
                    // them together.
                    feedItem.bookmarkPosition = 0;
                    // If this throws, the loop stops: earlier items stay saved and later ones are
                    // left untouched.
                    store.updateFeedItemState(feedItem);
                }
            }

            if(updater != null) {
                // The updater is disabled before the refresh is posted to the UI thread.
                updater.loadState(false);
                activity.runOnUiThread(new MarkedCompletedRunnable(this));
            }
        }
    }
}
