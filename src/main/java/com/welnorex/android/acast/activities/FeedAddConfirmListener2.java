package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class FeedAddConfirmListener2 implements DialogInterface.OnClickListener {
    private ImportFoundRunnable parent;

    FeedAddConfirmListener2(ImportFoundRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reaches FeedAdd through the parent chain and retries the import, whichever button was
        // pressed.
        parent.parent.host.activity.addAllSearchResults();
    }
}
