package com.welnorex.android.acast.common;

import com.welnorex.android.acast.R;

/**
 * Runs the delete callback, then shows the success toast. If the callback throws, no toast is
 * shown.
 */
final class DeleteFeedTask implements Runnable {

    private FeedRemoveDialogListener target;

    DeleteFeedTask(FeedRemoveDialogListener fromListener) {
        this.target = fromListener;
    }

    @Override
    public final void run() {
        this.target.callback.isEnabled();
        AppUtils.showShortToast(this.target.activity, R.string.successfullydeletedfeed);
    }
}
