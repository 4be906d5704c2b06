/*
 * Records each tick or untick in the preference's checked array; which is the item index, in the
 * same order as the entries.
 */
package com.welnorex.android.acast.common.preference;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	private MultiChoicePreference preference;

	MultiChoiceListener(MultiChoicePreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which,
			boolean isChecked) {
		this.preference.checked[which] = isChecked;
	}

}
