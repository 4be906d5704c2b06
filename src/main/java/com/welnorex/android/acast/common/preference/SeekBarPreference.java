/*
 * Dialog preference with a seek bar and a large text label for picking an integer, stored as an
 * int. onCreateDialogView builds the views and loads the stored value, each progress change
 * rewrites the label and the value field, and OK persists that field when the change listener
 * accepts it. Subclasses change only how the label shows a number, through formatValue.
 */
package com.welnorex.android.acast.common.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private int max;
	private Context context;
	private int defaultValue;
	private SeekBar seekBar;
	private TextView valueText;
	/**
	 * Read from android:text and appended to the label, so value 40 with suffix % shows 40%.
	 */
	private String suffix;
	/**
	 * Last progress reported by the bar; onClick stores this field rather than reading the bar
	 * again.
	 */
	private int value = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.suffix = attrs
				.getAttributeValue(
						"http://schemas.android.com/apk/res/android", "text");
		// Defaults of 50 and a max of 100 apply when the attributes are absent.
		this.defaultValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue",
				50);
		this.max = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max", 100);
	}

	/**
	 * Only changes the label text; the persisted value is the raw progress.
	 */
	protected String formatValue(int value) {
		return String.valueOf(value);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Reapplies max and progress to the bar built in onCreateDialogView, which the dialog
		// calls first.
		this.seekBar.setMax(this.max);
		this.seekBar.setProgress(this.value);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Only OK stores the value.
		if (which == DialogInterface.BUTTON_POSITIVE && callChangeListener(new Integer(this.value))
				&& shouldPersist()) {
			persistInt(this.value);
		}
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		this.valueText = new TextView(this.context);
		this.valueText.setGravity(Gravity.CENTER_HORIZONTAL);
		this.valueText.setTextSize(32.0f);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(this.valueText, params1);
		this.seekBar = new SeekBar(this.context);
		// Set before the listener: a max change reports the bar's progress 0, which would replace value.
		this.seekBar.setMax(this.max);
		this.seekBar.setOnSeekBarChangeListener(this);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(this.seekBar, params2);
		if (shouldPersist()) {
			this.value = getPersistedInt(this.defaultValue);
		}
		// A change in progress fires onProgressChanged, which writes the label and the value
		// field.
		this.seekBar.setProgress(this.value);
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue,
			boolean fromTouch) {
		String t = formatValue(newValue);
		TextView textView = this.valueText;
		if (this.suffix != null) {
			t = t.concat(this.suffix);
		}
		textView.setText(t);
		this.value = newValue;
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		if (restore) {
			// Without persistence a restore starts at 0 rather than the attribute default.
			this.value = shouldPersist() ? getPersistedInt(this.defaultValue)
					: 0;
		} else {
			this.value = (Integer) defaultValue;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}
}
