/*
 * Dialog preference that edits a time of day held as an H:MM string. The picker is loaded from
 * that string when the dialog view is created or setTime is called, each change rewrites the
 * string through TimeChangedListener, and OK reports the final string to the change listener.
 */
package com.welnorex.android.acast.common.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.welnorex.android.acast.R;

public class TimePickerPreference extends DialogPreference {
	private TimePicker timePicker;
	/**
	 * Package-visible so TimeChangedListener can write it; null until setTime or a picker change
	 * sets it.
	 */
	String time;

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.timepicker_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	private void updatePicker() {
		// A string without a colon is only kept, and one set before the picker exists is applied
		// later by onCreateDialogView.
		if (this.timePicker != null && this.time != null
				&& this.time.contains(":")) {
			String[] split = this.time.split(":");
			this.timePicker.setCurrentHour(Integer.parseInt(split[0]));
			this.timePicker.setCurrentMinute(Integer.parseInt(split[1]));
		}
	}

	public final void setTime(String newValue) {
		this.time = newValue;
		updatePicker();
	}

	@Override
	protected View onCreateDialogView() {
		View view = super.onCreateDialogView();
		this.timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		updatePicker();
		this.timePicker.setOnTimeChangedListener(new TimeChangedListener(this));
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Nothing is stored here. On OK, the time the picker shows only goes to the change listener.
		if (positiveResult) {
			new TimeChangedListener(this).onTimeChanged(this.timePicker, this.timePicker.getCurrentHour(),
					this.timePicker.getCurrentMinute());
			OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
			if (listener != null) {
				listener.onPreferenceChange(this, this.time);
			}
		}
	}
}
