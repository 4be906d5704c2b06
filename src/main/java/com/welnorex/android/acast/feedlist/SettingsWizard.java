/*
 * Builds and shows the quick settings dialog: four yes/no toggles with their starting states, plus
 * OK, Cancel and cancel-by-back handlers. The OK handler receives the four toggles, so it can read
 * their final state. Every handler reports to the same SettingsWizardListener.
 */
package com.welnorex.android.acast.feedlist;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.welnorex.android.acast.R;

public final class SettingsWizard {
	public static void show(final Context context, final SettingsWizardListener listener) {
		// Inflated with no parent, because setView below attaches it to the dialog.
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.settingswizarddialog, null);

		String yesText = context.getString(R.string.yes);
		String noText = context.getString(R.string.no);

		ToggleButton wifionly = (ToggleButton) dialogView.findViewById(R.id.wifionlyicon);
		// Starting states: Wi-Fi only off, schedule on, download off, example podcasts on.
		setToggle(wifionly, yesText, noText, false);

		ToggleButton schedule = (ToggleButton) dialogView.findViewById(R.id.scheduleicon);
		setToggle(schedule, yesText, noText, true);
		
		ToggleButton download = (ToggleButton) dialogView.findViewById(R.id.downloadicon);
		setToggle(download, yesText, noText, false);
		
		ToggleButton examplePodcasts = (ToggleButton) dialogView.findViewById(R.id.examplepodcastsicon);
		setToggle(examplePodcasts, yesText, noText, true);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(android.R.drawable.ic_menu_search);
		alertDialog.setTitle(R.string.quicksettingswizard);
		alertDialog.setCancelable(true);
		alertDialog.setView(dialogView);
		alertDialog.setPositiveButton(R.string.ok, new FilterDialogOkListener(wifionly, schedule,  
				download, examplePodcasts, listener));
		alertDialog.setNegativeButton(R.string.cancel, new SimpleClickListener(listener));
		// Cancelling by back or by an outside tap, allowed by setCancelable(true), goes to a
		// listener separate from the Cancel button's.
		alertDialog.setOnCancelListener(new ActionCancelListener(listener));
		alertDialog.create().show();
	}

	/**
	 * setChecked runs before the on and off texts are set, so the current label is set by hand
	 * from check; for example, check true shows the yes text at once. Later toggling uses
	 * setTextOn and setTextOff.
	 */
	private static void setToggle(ToggleButton toggle, String yesText, String noText, boolean check) {
		toggle.setChecked(check);
		toggle.setText(check ? yesText : noText);
		toggle.setTextOn(yesText);
		toggle.setTextOff(noText);
	}
}
