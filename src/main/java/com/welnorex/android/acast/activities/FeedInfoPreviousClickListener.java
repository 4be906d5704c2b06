/*
 * Lets a FeedInfo screen's previous action be attached to any view as its click listener.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

/**
 * Forwards the click to FeedInfo.showPrevious. The view is ignored.
 */
final class FeedInfoPreviousClickListener implements View.OnClickListener {

    /**
     * A strong reference, so the FeedInfo stays reachable as long as a view holds this listener.
     */
    private FeedInfo feedInfo;

    FeedInfoPreviousClickListener(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    @Override
    public final void onClick(View v) {
        feedInfo.showPrevious();
    }
}
