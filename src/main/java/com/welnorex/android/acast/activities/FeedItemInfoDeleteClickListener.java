/*
 * Click handler that forwards a tap to FeedItemInfo.delete on its owning screen, ignoring which
 * view was clicked.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

final class FeedItemInfoDeleteClickListener implements View.OnClickListener {

    private FeedItemInfo owner;

    FeedItemInfoDeleteClickListener(FeedItemInfo feedItemInfo) {
        this.owner = feedItemInfo;
    }

    @Override
    public final void onClick(View v) {
        this.owner.delete();
    }
}
