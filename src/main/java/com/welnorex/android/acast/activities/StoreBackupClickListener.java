/*
 * Starts writing a backup when the dialog option is chosen. It takes a wake lock, shows a progress
 * dialog, and posts a StoreBackupTask to the worker, which later dismisses the dialog and releases
 * the lock.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;

final class StoreBackupClickListener implements DialogInterface.OnClickListener {

    /**
     * Package-visible so StoreBackupTask can reach the activity through it.
     */
    final FeedAddTasks owner;

    StoreBackupClickListener(FeedAddTasks owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        this.owner.activity.acquireWakeLock();
        this.owner.activity.progressDialog = AppUtils.showProgressDialog(this.owner.activity,
						R.string.storebackup, "Storing backup...");
        this.owner.worker.post(new StoreBackupTask(this));
    }
}
