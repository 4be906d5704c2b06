/*
 * Builds and shows the licence dialog with the text of the EULA.txt asset, wiring accept to store
 * the flag and run the callback, and both refuse and cancel to finish the activity.
 */
package com.welnorex.android.acast.feedlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;

public final class EulaDialog {

	/**
     * Display EULA dialog.
     */
	public static boolean showEula(Activity context,
			SharedPreferences prefs, EulaCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.eula_title);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_accept,
				new EulaAcceptListener(prefs, callback));
		builder.setNegativeButton(R.string.eula_refuse,
				new EulaRefuseListener(context));
		builder.setOnCancelListener(new EulaCancelListener(context));
		builder.setMessage(AppUtils.readAssetText(context, "EULA.txt"));
		builder.create().show();
		// Always returns true because show() returns at once and the user's answer only arrives
		// later through the listeners.
		return true;
	}

}
