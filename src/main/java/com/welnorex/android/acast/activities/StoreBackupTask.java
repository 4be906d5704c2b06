/*
 * Runs on the worker to export a backup. It builds a BackupExporter from the activity's feed store
 * and progress dialog and writes to the application's backup XML file. It reports success or
 * failure by toast, then dismisses the dialog and releases the wake lock.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.BackupExporter;

final class StoreBackupTask implements Runnable {

	private StoreBackupClickListener owner;

	StoreBackupTask(StoreBackupClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		ACastApplication app = (ACastApplication) this.owner.owner.activity
				.getApplication();
		BackupExporter exporter = new BackupExporter(
				this.owner.owner.activity.feedStore,
				this.owner.owner.activity.progressDialog);
		boolean ok = exporter.exportBackup(this.owner.owner.activity, app.storage
				.getBackupXmlFile());
		if (ok) {
			AppUtils.showLongToastText(this.owner.owner.activity, this.owner.owner.activity
					.getString(R.string.exportdone));
		} else {
			AppUtils.showLongToastText(this.owner.owner.activity, "Store backup failed!");
		}
		// Runs whether the export returned true or false, undoing the wake lock and dialog set up
		// by StoreBackupClickListener.
		this.owner.owner.activity.dismissProgressDialog();
		this.owner.owner.activity.releaseWakeLock();
	}
}
