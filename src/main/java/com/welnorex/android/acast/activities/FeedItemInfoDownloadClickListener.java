/*
 * Click handler that forwards a tap to FeedItemInfo.download on its owning screen, ignoring which
 * view was clicked.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

final class FeedItemInfoDownloadClickListener implements View.OnClickListener {

    private FeedItemInfo owner;

    FeedItemInfoDownloadClickListener(FeedItemInfo feedItemInfo) {
        this.owner = feedItemInfo;
    }

    @Override
    public final void onClick(View v) {
        this.owner.download();
    }
}
