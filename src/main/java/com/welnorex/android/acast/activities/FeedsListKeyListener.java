/*
 * Implements type-to-jump in the feeds list. When a key is released, it selects the next feed
 * whose title starts with the key's label, searching forward from the current selection and then
 * wrapping to the start. The list has a header row, so feed index y is shown at list row y + 1.
 */
package com.welnorex.android.acast.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.model.Feed;

import java.util.List;

final class FeedsListKeyListener implements View.OnKeyListener {
    private FeedsList feedsList;

    FeedsListKeyListener(FeedsList feedsList) {
        this.feedsList = feedsList;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            // Only key release is handled, so one press moves the selection once. Every path
            // returns false, so the key event still reaches other handlers.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            final List<Feed> feeds = feedsList.adapter.items;
            if (feeds == null) {
                return false;
            }
            final int size = feeds.size();
            final ListView listView = feedsList.getListView();
            int pos = listView.getSelectedItemPosition();
            // Row 0 is the header, so the feed after the selected row is feeds[pos]. The search
            // starts there. With 5 feeds and row 5 selected, or with nothing selected (-1), it
            // starts at 0.
            if (pos < 0 || pos >= size) {
                pos = 0;
            }
            final int i = pos;
            for (int y = i; y < size; y++) {
                final Feed itemAt = feeds.get(y);
                if (itemAt != null && !HttpUtils.isNullOrEmpty(itemAt.getTitle())) {
                    // we preselect the capital letter
                    if (itemAt.getTitle().toUpperCase().charAt(0) == event.getDisplayLabel()) {
                        // Adds 1 to skip the header row. Example: feeds Alpha, Beta, Apple with
                        // row 1 selected; pressing A starts at feeds[1] and finds Apple at index
                        // 2, so row 3 is selected.
                        listView.setSelection(y + 1);
                        return false;
                    }
                }
            }
            // Wraps around to the feeds before the start index. In the example above, with row 3
            // selected, pos 3 is not below the size of 3, so the search restarts at 0 and finds
            // Alpha at row 1.
            for (int y = 0; y < i; y++) {
                final Feed itemAt = feeds.get(y);
                if (itemAt != null && !HttpUtils.isNullOrEmpty(itemAt.getTitle())) {
                    // we preselect the capital letter
                    if (itemAt.getTitle().toUpperCase().charAt(0) == event.getDisplayLabel()) {
                        listView.setSelection(y + 1);
                        return false;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            // Any Throwable, including a cast or index error, is logged and the key is reported as
            // not handled.
            Logger.errorWithThrowable(FeedsList.TAG, e.getMessage(), e);
        }
        return false;
    }
}
