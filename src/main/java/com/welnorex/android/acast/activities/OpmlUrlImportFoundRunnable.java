/*
 * Second step of the OPML URL import. OpmlUrlImportTask posts it, and it shows an OK/Cancel dialog
 * with the found-count message, with OK wired to OpmlUrlImportConfirmListener.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AppUtils;

/**
 * Shows a dialog, so it must run on the UI thread. The message is fixed at construction.
 */
final class OpmlUrlImportFoundRunnable implements Runnable {

    /**
     * Package-visible so the confirm listener can reach parent.owner.activity.
     */
    final OpmlUrlImportTask parent;

    private String            message;

    OpmlUrlImportFoundRunnable(OpmlUrlImportTask parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showOkCancelDialog(this.parent.owner.activity, message,
                new OpmlUrlImportConfirmListener(this));
    }
}
