/*
 * Handles the confirm button of a dialog about one search entry, whichever button index arrives.
 * When HttpUtils.isRadioStream reports the entry's url as a radio stream, it only logs an error.
 * Otherwise it passes the url to FeedAdd.addFeed.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.HttpUtils;

final class FeedAddRadioConfirmListener implements DialogInterface.OnClickListener {
    private FeedAdd parent;
    private FeedEntry item;

    FeedAddRadioConfirmListener(FeedAdd parent, FeedEntry item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (HttpUtils.isRadioStream(item.url, null)) {
            Logger.error(FeedAdd.TAG, "radio file not supported");
        } else {
            parent.addFeed(item.url);
        }
    }
}
