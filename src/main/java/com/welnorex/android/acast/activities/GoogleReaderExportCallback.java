/*
 * Takes the user name and password for the export. It replaces any open progress dialog with a
 * horizontal, non-cancelable one titled for exporting, then posts GoogleReaderExportRunnable with
 * the credentials to the worker.
 */
package com.welnorex.android.acast.activities;

import android.app.ProgressDialog;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.SettingSink;

final class GoogleReaderExportCallback implements SettingSink {

	final FeedAddTasks owner;

	GoogleReaderExportCallback(FeedAddTasks owner) {
		this.owner = owner;
	}
	
	@Override
	public final void putSetting(String userName, String password) {
		// Closing first keeps an earlier dialog from being left on screen once the field is
		// overwritten.
		this.owner.activity.dismissProgressDialog();
		this.owner.activity.progressDialog = new ProgressDialog(this.owner.activity);
		this.owner.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.owner.activity.progressDialog.setTitle(R.string.exporting);
		this.owner.activity.progressDialog.setMessage(this.owner.activity.getString(R.string.thismaytakesometime));
		this.owner.activity.progressDialog.setCancelable(false);
		this.owner.activity.progressDialog.show();
		this.owner.worker.post(new GoogleReaderExportRunnable(this, userName, password));
	}

}
