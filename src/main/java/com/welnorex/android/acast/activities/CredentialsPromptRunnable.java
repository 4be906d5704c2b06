package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AppUtils;

/**
 * Shows a dialog, so it must run on the UI thread. The message is fixed at construction.
 */
final class CredentialsPromptRunnable implements Runnable {

    final ImportTask2 parent;

    private String            message;

    CredentialsPromptRunnable(ImportTask2 parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showOkCancelDialog(this.parent.owner.activity, message,
                new FeedAddConfirmListener(this));
    }
}
