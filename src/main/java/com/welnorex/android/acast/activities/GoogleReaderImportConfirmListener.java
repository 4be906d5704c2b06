/*
 * Handles the import prompt by calling addAllSearchResults on the activity. It reaches the
 * activity through the found runnable, the import task, the callback and FeedAddTasks in turn.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

/**
 * The pressed button is not checked. Any call runs FeedAdd.addAllSearchResults.
 */
final class GoogleReaderImportConfirmListener implements DialogInterface.OnClickListener {

    private GoogleReaderImportFoundRunnable parent;

    GoogleReaderImportConfirmListener(GoogleReaderImportFoundRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.parent.parent.owner.host.activity.addAllSearchResults();
    }
}
