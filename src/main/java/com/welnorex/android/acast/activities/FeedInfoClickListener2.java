package com.welnorex.android.acast.activities;

import android.view.View;

/**
 * Forwards the click to FeedInfo.browse. The view is ignored.
 */
final class FeedInfoClickListener2 implements View.OnClickListener {

    private FeedInfo feedInfo;

    FeedInfoClickListener2(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    @Override
    public final void onClick(View v) {
        feedInfo.browse();
    }
}
