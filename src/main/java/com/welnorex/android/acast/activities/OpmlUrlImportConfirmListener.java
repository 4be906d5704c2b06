/*
 * OK handler for the OPML import dialog. It walks back through the runnable and the task that
 * built it to the FeedAdd activity, then adds every parsed search result.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class OpmlUrlImportConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The import runnable, which leads back through the task chain to the activity.
     */
    private OpmlUrlImportFoundRunnable parent;
    OpmlUrlImportConfirmListener(OpmlUrlImportFoundRunnable parent) {
        this.parent = parent;
    }

    /**
     * Confirming reaches the FeedAdd activity through parent.parent.owner.activity; the button index is
     * ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        parent.parent.owner.activity.addAllSearchResults();
    }
}
