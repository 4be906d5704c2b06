/*
 * Ends the settings wizard when its dialog is cancelled, calling the owner's onFinished the same
 * way SimpleClickListener's button does.
 */
package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;

final class ActionCancelListener implements DialogInterface.OnCancelListener {
	private SettingsWizardListener owner;

	ActionCancelListener(SettingsWizardListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.owner.onFinished();
	}
}
