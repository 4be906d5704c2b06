/*
 * Click handler that forwards a tap to FeedItemInfo.play on its owning screen, ignoring which view
 * was clicked.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

final class FeedItemInfoPlayClickListener implements View.OnClickListener {

    private FeedItemInfo owner;

    FeedItemInfoPlayClickListener(FeedItemInfo feedItemInfo) {
        this.owner = feedItemInfo;
    }

    @Override
    public final void onClick(View v) {
        this.owner.play();
    }
}
