/*
 * Runnable that opens the confirm dialog for exporting feeds to the local OPML file. The export
 * starts only from the dialog's listener.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AppUtils;

/**
 * Shows the confirm dialog. LocalOpmlExportListener reaches the host through this runnable.
 */
final class LocalOpmlExportConfirmRunnable implements Runnable {

    final FeedAddTasks host;

    LocalOpmlExportConfirmRunnable(FeedAddTasks host) {
        this.host = host;
    }

    @Override
    public final void run() {
        AppUtils.showConfirmDialog(host.activity, new LocalOpmlExportListener(this));
    }
}
