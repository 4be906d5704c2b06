/*
 * Lets a FeedInfo screen's next action be attached to any view as its click listener.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

/**
 * Forwards the click to FeedInfo.showNext. The view is ignored.
 */
final class FeedInfoNextClickListener implements View.OnClickListener {

    /**
     * A strong reference, so the FeedInfo stays reachable as long as a view holds this listener.
     */
    private FeedInfo feedInfo;

    FeedInfoNextClickListener(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    @Override
    public final void onClick(View v) {
        feedInfo.showNext();
    }
}
