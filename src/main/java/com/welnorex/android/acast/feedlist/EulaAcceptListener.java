/*
 * Handles the accept button of the licence dialog by recording acceptance in the given preferences
 * and then letting the optional callback resume work.
 */
package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {

	private SharedPreferences prefs;
	private EulaCallback callback;

	EulaAcceptListener(SharedPreferences prefs, EulaCallback callback) {
		this.prefs = prefs;
		this.callback = callback;
	}

	/**
	 * Save acceptance and continue working.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// commit() writes synchronously, so the flag is already stored when the callback runs; a
		// null callback skips only that step.
		prefs.edit().putBoolean("EULAACCEPTED", true).commit();
		if (callback != null) {
			callback.onAccepted();
		}
	}

}
