/*
 * Check box preference that shows an alert with a configured message on every click, after the
 * checked state has been toggled.
 */
package com.welnorex.android.acast.common.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.welnorex.android.acast.common.AppUtils;

public class DialogCheckBoxPreference extends CheckBoxPreference {
	private String dialogMessage;

	public DialogCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A resource reference in android:dialogMessage wins; otherwise the literal attribute text
		// is used, which is null when the attribute is absent.
		int dialogMessageId = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "dialogMessage",
				-1);
		if (dialogMessageId != -1) {
			this.dialogMessage = context.getString(dialogMessageId);
			return;
		}
		this.dialogMessage = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "dialogMessage");
	}

	@Override
	protected void onClick() {
		super.onClick();
		AppUtils.showAlertMessage(getContext(), this.dialogMessage);
	}
}
