package com.welnorex.android.acast.feedlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;

public final class ChangelogDialog {

	/**
	 * Display Changelog dialog if not shown yet for this version code.
	 *
	 * @param context context.
	 * @param always whether to show even if already shown for this version.
	 * @return latest shown version code.
	 */
	public static int showChangelogIfNeeded(Context context, boolean always) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"nobackup", Context.MODE_PRIVATE);
		int version = AppUtils.getVersionCode(context);
		// -1 when nothing is stored yet, so the first run always shows the dialog.
		int lastVersion = prefs.getInt("LATESTVERSION", -1);
		if (always || version > lastVersion) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.changelog_title);
			builder.setCancelable(true);
			// The new version is stored only when OK is pressed. Cancelling leaves the old value,
			// so the dialog shows again next time.
			builder.setPositiveButton(R.string.ok, new SaveLatestVersionListener(
					prefs, version));
			builder.setMessage(AppUtils.readAssetText(context, "CHANGELOG.txt"));
			builder.create().show();
		}
		// Returns the value stored before this call. For example, with 5 stored and 6 installed,
		// the dialog shows and 5 is returned.
		return lastVersion;
	}

}
