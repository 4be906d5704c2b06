/*
 * List preference that lets several entries be picked and stores their values as one string joined
 * by a separator. Opening the dialog rebuilds the checked array from the stored string, ticks
 * update it through MultiChoiceListener, and OK joins the ticked values back together.
 */
package com.welnorex.android.acast.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MultiChoicePreference extends ListPreference {

	/**
	 * String.split treats this as a regular expression, while joining inserts it literally, so a
	 * custom separator must match itself as a pattern.
	 */
	private String separator = "X=X=X";
	boolean[] checked;

	public MultiChoicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs checked allocated first. Stored values are trimmed and matched to entry values; ones
	 * without a matching entry are ignored.
	 */
	private void restoreChecked() {
		CharSequence[] charSequenceArr = getEntryValues();
		String storedValue = getValue();
		String[] valueList = splitValues(storedValue, this.separator);
		if (valueList != null) {
			for (String element : valueList) {
				String currentValue = element.trim();
				for (int i = 0; i < charSequenceArr.length; i++) {
					if (charSequenceArr[i].equals(currentValue)) {
						this.checked[i] = true;
						break;
					}
				}
			}
		}
	}
	
	public static String[] splitValues(CharSequence value, String separator) {
		if (value == null || "".equals(value)) {
			return new String[0];
		}
		return ((String) value).split(separator);
	}

	public final void setSeparator(String newSeperator) {
		this.separator = newSeperator;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		CharSequence[] charSequenceArr = getEntryValues();
		if (positiveResult && charSequenceArr != null) {
			// Example: entry values A, B, C with B and C ticked give B, the separator, then C;
			// nothing ticked stores an empty string.
			StringBuffer value = new StringBuffer();
			boolean someChecked = false;
			for (int i = 0; i < charSequenceArr.length; i++) {
				if (this.checked[i]) {
					if (someChecked) {
						value.append(this.separator);
					} else {
						someChecked = true;
					}
					value.append(charSequenceArr[i]);
				}
			}
			// The change listener receives the StringBuffer, not a String.
			if (callChangeListener(value)) {
				setValue(value.toString());
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException("invalid entries length");
		}
		this.checked = new boolean[entries.length];
		restoreChecked();
		builder.setMultiChoiceItems(entries, this.checked,
				new MultiChoiceListener(this));
	}
}
