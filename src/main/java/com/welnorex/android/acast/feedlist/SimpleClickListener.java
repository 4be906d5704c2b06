/*
 * Button listener that ends the settings wizard through the owner's onFinished, whichever button
 * was pressed.
 */
package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;

final class SimpleClickListener implements DialogInterface.OnClickListener {
	private SettingsWizardListener owner;

	SimpleClickListener(SettingsWizardListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.onFinished();
	}
}
