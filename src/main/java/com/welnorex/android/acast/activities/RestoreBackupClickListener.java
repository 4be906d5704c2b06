/*
 * Starts restoring a backup when the dialog option is chosen. It takes a wake lock and shows a
 * progress dialog whose text starts as the restored-items label plus "0". It then posts a
 * notification and hands the import to the worker as a BackupImportTask.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;

import java.util.concurrent.atomic.AtomicInteger;

final class RestoreBackupClickListener implements DialogInterface.OnClickListener {

	final FeedAddTasks owner;

	RestoreBackupClickListener(FeedAddTasks owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		this.owner.activity.acquireWakeLock();
		// A fresh counter for each restore, passed to the import task so the count starts at zero.
		AtomicInteger count = new AtomicInteger(0);
		String itemsrestored = this.owner.activity
				.getString(R.string.itemsrestored);
		this.owner.activity.progressDialog = AppUtils
				.showProgressDialog(
						this.owner.activity,
						R.string.restorebackup,
						itemsrestored
								+ "0");
		Intent intent = AcastUtils.createStartupIntent(this.owner.activity,
				FeedAdd.class);
		AppUtils.showNotification(this.owner.activity, intent,
				R.id.downloadtitle, R.drawable.not_running,
				"Restore", "Restoring backup...");
		this.owner.worker.post(new BackupImportTask(this, itemsrestored, count));
	}
}
