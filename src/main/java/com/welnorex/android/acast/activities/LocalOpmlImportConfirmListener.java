/*
 * OK handler of the local OPML import prompt, built by LocalOpmlImportFoundRunnable; the dialog
 * and which arguments are not used.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class LocalOpmlImportConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Used only to reach the host; no other state of the runnable is read.
     */
    private LocalOpmlImportFoundRunnable parent;

    LocalOpmlImportConfirmListener(LocalOpmlImportFoundRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reaches FeedAdd through the parent chain and adds all the results, whichever button was
        // pressed.
        parent.parent.host.activity.addAllSearchResults();
    }
}
