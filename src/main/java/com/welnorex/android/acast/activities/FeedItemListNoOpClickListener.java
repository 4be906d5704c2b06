/*
 * A dialog click handler with an empty body, for buttons whose only effect is the dialog closing
 * in its default way.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class FeedItemListNoOpClickListener implements android.content.DialogInterface.OnClickListener {
    private FeedItemList parent;

    FeedItemListNoOpClickListener(FeedItemList parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //we do nothing
    }
}
