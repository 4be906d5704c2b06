/*
 * Finds the next search result whose title, url or description contains the typed text, ignoring
 * case. parent.searchCount holds the index where the next press resumes, so repeated presses step
 * through the hits and then start again from the top.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.HttpUtils;

//Button callback to find next hit
final class SearchNextClickListener implements View.OnClickListener {
    private FeedAdd parent;

    SearchNextClickListener(FeedAdd parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final View v) {
        final String q = parent.searchInput.getText().toString().toLowerCase();
        final String msg = "Search for: " + q;
        // A stale index is reset first. Example: with 5 results and searchCount 5, the scan
        // restarts at 0.
        if (parent.searchCount >= parent.searches.size()) {
            parent.searchCount = 0;
        }
        for (int i = parent.searchCount; i < parent.searches.size(); i++) {
            final FeedEntry feedEntry = (FeedEntry) parent.searches.get(i);
            // title and url are dereferenced directly, so every entry must have both. Only
            // description is checked for null.
            if (feedEntry.title.toLowerCase().contains(q) || feedEntry.url.toLowerCase().contains(q)
                    || (feedEntry.description != null && feedEntry.description.toLowerCase().contains(q))) {
                parent.setSelection(i);
                // The next press resumes one past this hit, so the same row is not found twice in
                // a row.
                parent.searchCount = i + 1;
                return;
            }
        }
        // No hit from searchCount to the end resets the index to 0 and shows a "not found" toast.
        // Hits before the starting index are not checked on this press.
        parent.searchCount = 0;
        AppUtils.showShortToastText(parent, HttpUtils.concat(parent.getString(R.string.cantfindtext), q));
    }
}
