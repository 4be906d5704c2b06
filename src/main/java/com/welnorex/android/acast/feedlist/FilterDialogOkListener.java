package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;
import android.widget.ToggleButton;

/**
 * OK button of the filter dialog. It passes the four toggle states to the owner, then ends the
 * wizard.
 */
final class FilterDialogOkListener implements DialogInterface.OnClickListener {
	private ToggleButton checkToggle;
	private ToggleButton feedToggle;
	private ToggleButton episodeToggle;
	private ToggleButton downloadToggle;
	private SettingsWizardListener owner;

	FilterDialogOkListener(ToggleButton checkToggle, ToggleButton feedToggle,
			ToggleButton episodeToggle, ToggleButton downloadToggle, SettingsWizardListener owner) {
		this.checkToggle = checkToggle;
		this.feedToggle = feedToggle;
		this.episodeToggle = episodeToggle;
		this.downloadToggle = downloadToggle;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dlg, int which) {
		Boolean check = checkToggle.isChecked();
		Boolean feed = feedToggle.isChecked();
		Boolean episode = episodeToggle.isChecked();
		Boolean download = downloadToggle.isChecked();
		// Settings are delivered before onFinished, so the owner has them when it finishes.
		this.owner.onSettingsChosen(check, feed, episode, download);
		this.owner.onFinished();
	}
}
