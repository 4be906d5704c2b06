/*
 * First step of the remote import. On receiving credentials it takes the wake lock, opens a
 * cancelable progress dialog and hands the credentials to GoogleReaderImportTask on the worker.
 */
package com.welnorex.android.acast.activities;

import android.app.ProgressDialog;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.SettingSink;

/**
 * Receives the entered credentials and starts the import on the worker thread.
 */
final class GoogleReaderImportCallback implements SettingSink {

    final FeedAddTasks host;

    GoogleReaderImportCallback(FeedAddTasks host) {
        this.host = host;
    }

    @Override
    public final void putSetting(String userName, String password) {
        // Released at the end of GoogleReaderImportTask, on success and failure alike.
        host.activity.acquireWakeLock();
        // The dialog is stored on the activity before the task is posted, so it already exists
        // when the worker runs.
        host.activity.progressDialog = ProgressDialog.show(host.activity, this.host.activity
                .getString(R.string.googlereaderimport), this.host.activity
                .getString(R.string.searching), false, true);
        this.host.worker.post(new GoogleReaderImportTask(this, userName, password));
    }
}
