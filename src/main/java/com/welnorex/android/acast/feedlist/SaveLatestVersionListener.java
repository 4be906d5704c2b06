/*
 * On click, stores the given version under LATESTVERSION. Because commit writes synchronously, the
 * value is saved before onClick returns.
 */
package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SaveLatestVersionListener implements DialogInterface.OnClickListener {
	private SharedPreferences prefs;
	private int version;

	SaveLatestVersionListener(SharedPreferences prefs, int version) {
		this.prefs = prefs;
		this.version = version;
	}

	@Override
	public final void onClick(DialogInterface dlg, int which) {
		prefs.edit().putInt("LATESTVERSION", version).commit();
	}
}
