package com.welnorex.android.acast.activities;

import android.view.View;

/**
 * Forwards the click to FeedInfo.showNext. The view is ignored.
 */
final class FeedInfoClickListener3 implements View.OnClickListener {

    private FeedInfo feedInfo;

    FeedInfoClickListener3(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    @Override
    public final void onClick(View v) {
        feedInfo.showNext();
    }
}
