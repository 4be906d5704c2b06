/*
 * Reads each toggle only when OK is tapped, so the states match the dialog as it closes.
 */
package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;
import android.widget.ToggleButton;

/**
 * OK button of the quick-settings wizard. It passes the four toggle states to the owner, then
 * ends the wizard.
 */
final class FilterDialogOkListener implements DialogInterface.OnClickListener {
	private ToggleButton wifiOnlyToggle;
	private ToggleButton scheduleToggle;
	private ToggleButton downloadToggle;
	private ToggleButton examplePodcastsToggle;
	private SettingsWizardListener owner;

	FilterDialogOkListener(ToggleButton wifiOnlyToggle, ToggleButton scheduleToggle,
			ToggleButton downloadToggle, ToggleButton examplePodcastsToggle, SettingsWizardListener owner) {
		this.wifiOnlyToggle = wifiOnlyToggle;
		this.scheduleToggle = scheduleToggle;
		this.downloadToggle = downloadToggle;
		this.examplePodcastsToggle = examplePodcastsToggle;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dlg, int which) {
		// Each toggle is read once, in the same order as the arguments passed to onSettingsChosen.
		Boolean wifiOnly = wifiOnlyToggle.isChecked();
		Boolean schedule = scheduleToggle.isChecked();
		Boolean download = downloadToggle.isChecked();
		Boolean examplePodcasts = examplePodcastsToggle.isChecked();
		// The settings are handed over before onFinished so the owner has them when the wizard
		// ends; swapping the two calls would end the wizard first.
		this.owner.onSettingsChosen(wifiOnly, schedule, download, examplePodcasts);
		this.owner.onFinished();
	}
}
