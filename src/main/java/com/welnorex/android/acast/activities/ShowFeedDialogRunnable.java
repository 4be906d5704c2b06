package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AppUtils;

/**
 * Shows the confirm dialog. ShareAppListener reaches the host through this runnable.
 */
final class ShowFeedDialogRunnable implements Runnable {

    final FeedAddTasks host;

    ShowFeedDialogRunnable(FeedAddTasks host) {
        this.host = host;
    }

    @Override
    public final void run() {
        AppUtils.showConfirmDialog(host.activity, new ShareAppListener(this));
    }
}
