/*
 * Keeps the preference's time string in step with the picker as H:MM, so 9 and 5 become 9:05 and
 * 14 and 30 become 14:30.
 */
package com.welnorex.android.acast.common.preference;

import android.widget.TimePicker;

final class TimeChangedListener implements TimePicker.OnTimeChangedListener {
	private TimePickerPreference preference;

	TimeChangedListener(TimePickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		preference.time = String.format("%d:%02d", hourOfDay, minute);
	}
}
