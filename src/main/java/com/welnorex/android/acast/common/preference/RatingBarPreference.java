/*
 * Dialog preference that asks for a star rating and stores it as a float. The bar is built in
 * onCreateDialogView from the stored value, reapplied in onBindDialogView, and its rating is
 * persisted when OK is pressed and the change listener accepts it.
 */
package com.welnorex.android.acast.common.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class RatingBarPreference extends DialogPreference {

	private int max;
	private float defaultRating;
	private Context context;
	private RatingBar ratingBar;
	/**
	 * Rating shown when the dialog opens; replaced by the stored value whenever persistence is on.
	 */
	private float rating = 3.0f;

	public RatingBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attribute defaults: rating 3 and max 5 when android:defaultValue or android:max is
		// absent.
		this.defaultRating = (float) attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue",
				3);
		this.max = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max", 5);
	}

	/**
	 * An open dialog's bar is updated directly; a later dialog reloads the stored rating if
	 * persistence is on, replacing this value.
	 */
	public final void setRating(int newRating) {
		this.rating = (float) newRating;
		if (this.ratingBar != null) {
			this.ratingBar.setProgress(newRating);
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// ratingBar is set by onCreateDialogView, which the dialog calls before this method.
		this.ratingBar.setMax(this.max);
		this.ratingBar.setRating(this.rating);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Only OK stores the rating.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			float newRating = this.ratingBar.getRating();
			if (callChangeListener(new Float(newRating)) && shouldPersist()) {
				persistFloat(newRating);
			}
		}
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		ratingBar = new RatingBar(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(ratingBar, params1);
		if (shouldPersist()) {
			rating = getPersistedFloat(defaultRating);
		}
		ratingBar.setMax(max);
		ratingBar.setRating(rating);
		return layout;
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		if (restore) {
			rating = shouldPersist() ? getPersistedFloat(this.defaultRating)
					: 3.0f;
		} else {
			rating = (Float) defaultValue;
		}
	}
}
