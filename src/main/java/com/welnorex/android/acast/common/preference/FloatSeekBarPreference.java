/*
 * Seek bar preference whose label shows the stored integer divided by ten: a progress of 25
 * displays as 2.5, while 25 is what gets persisted.
 */
package com.welnorex.android.acast.common.preference;

import android.content.Context;
import android.util.AttributeSet;

public class FloatSeekBarPreference extends SeekBarPreference {

	public FloatSeekBarPreference(Context context, AttributeSet attrs) {super(context, attrs);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}
	

	@Override
	protected final String formatValue(int value) {
		return String.valueOf(((float) value) / 10.0f);
	}
}
