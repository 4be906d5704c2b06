/*
 * Dialog click listener that posts a PlayListRemoveTask to the parent's refreshHelper, but only
 * while the adapter holds an item list; with a null list the click does nothing.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class ClearPlayListConfirmListener implements DialogInterface.OnClickListener {

    final FeedItemPlayList parent;

    ClearPlayListConfirmListener(FeedItemPlayList parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (parent.adapter.items != null) {
            parent.refreshHelper.post(new PlayListRemoveTask(this));
        }
    }
}
