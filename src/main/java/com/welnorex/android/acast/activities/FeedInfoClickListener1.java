package com.welnorex.android.acast.activities;

import android.view.View;

/**
 * Forwards the click to FeedInfo.showPrevious. The view is ignored.
 */
final class FeedInfoClickListener1 implements View.OnClickListener {

    private FeedInfo feedInfo;

    FeedInfoClickListener1(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    @Override
    public final void onClick(View v) {
        feedInfo.showPrevious();
    }
}
