/*
 * Runs a restore from the backup XML file in storage, then tells the user the result and clears
 * the progress UI. It reaches the owning activity through the listener it was built with. It gives
 * a BackupImporter a PreferenceCallback that holds this task and the application preferences, so
 * the callback can reach the same importedCount counter. The message shown on success or failure
 * ends with that counter's value.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.BackupImporter;
import com.welnorex.android.acast.common.Logger;

import java.util.concurrent.atomic.AtomicInteger;

final class BackupImportTask
 implements Runnable {
	final RestoreBackupClickListener outer;
	final String path;
	/**
	 * Counter shared with the code that created this task; its final value is added to both
	 * messages, so it shows how far the import got.
	 */
	final AtomicInteger importedCount;

	BackupImportTask(
	final RestoreBackupClickListener outer,
	final String path,
	final AtomicInteger importedCount
	) {
		this.outer = outer;
		this.path = path;
		this.importedCount = importedCount;
	}
	
	@Override
	public final void run() {
		ACastApplication ctx = AcastUtils.getAcastApplication(outer.owner.activity);
		
		PreferenceCallback callback = new PreferenceCallback(this, ctx.prefs);
		BackupImporter importer = new BackupImporter(callback);
		
		// importBackup reports failure as false; in both branches the count is read at the moment
		// the dialog text is built.
		boolean result = importer.importBackup(outer.owner.activity, ctx.storage.getBackupXmlFile());
		if (!result) {
			// backup finished
        	Logger.info(FeedAdd.TAG, "Backup Import failed! " + this.importedCount.get());
            AppUtils.showMessageDialog((Activity) outer.owner.activity,
            (CharSequence) ("Restore backup failed at: " + this.importedCount.get()));
		} else {
			// backup finished
        	Logger.info(FeedAdd.TAG, "Backup Import done! " + this.importedCount.get());
            String msg = outer.owner.activity.getString(R.string.itemssuccessfullyrestored)
            		+ this.importedCount.get();
            AppUtils.showMessageDialog((Activity) outer.owner.activity, (CharSequence) msg);
        }
		
		// These cleanup steps run after both outcomes: cancel the download notification, close the
		// activity's progress dialog, then release its wake lock.
		AppUtils.cancelDownloadNotification(outer.owner.activity);
		outer.owner.activity.dismissProgressDialog();
		outer.owner.activity.releaseWakeLock();
	}
}
