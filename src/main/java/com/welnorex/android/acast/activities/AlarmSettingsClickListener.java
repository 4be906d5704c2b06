/*
 * Opens the AlarmPreference screen from the alarm screen, routing it through the startup
 * activity's navigateTo.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

final class AlarmSettingsClickListener implements View.OnClickListener {

	private Alarm alarm;

	AlarmSettingsClickListener(Alarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(this.alarm, AlarmPreference.class);
		this.alarm.startupActivity.navigateTo(intent);
	}
}
