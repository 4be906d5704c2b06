/*
 * Posted after a feed removal. It reads callback, removed and activity from
 * FeedRemoveDialogListener when run, not when built.
 */
package com.welnorex.android.acast.common;

import com.welnorex.android.acast.R;

/**
 * Runs the delete callback, then shows the success toast if the feed was removed. If the callback
 * throws, no toast is shown.
 */
final class FeedRemovedRunnable implements Runnable {

    private FeedRemoveDialogListener target;

    FeedRemovedRunnable(FeedRemoveDialogListener fromListener) {
        this.target = fromListener;
    }

    @Override
    public final void run() {
        // The views are updated whether or not the removal succeeded.
        this.target.callback.updateViews();
        if (this.target.removed) {
            AppUtils.showShortToast(this.target.activity, R.string.successfullydeletedfeed);
        }
    }
}
