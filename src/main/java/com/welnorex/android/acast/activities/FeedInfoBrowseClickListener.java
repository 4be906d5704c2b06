/*
 * Lets a FeedInfo screen's browse action be attached to any view as its click listener.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

/**
 * Forwards the click to FeedInfo.browse. The view is ignored.
 */
final class FeedInfoBrowseClickListener implements View.OnClickListener {

    /**
     * A strong reference, so the FeedInfo stays reachable as long as a view holds this listener.
     */
    private FeedInfo feedInfo;

    FeedInfoBrowseClickListener(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    @Override
    public final void onClick(View v) {
        feedInfo.browse();
    }
}
