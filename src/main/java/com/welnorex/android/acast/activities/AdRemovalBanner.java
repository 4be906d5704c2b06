/*
 * Builds a clickable horizontal row on a grey-bordered background, holding the app icon and a 16sp
 * text label centred vertically. A click anywhere on the row goes to a MarketSearchClickListener
 * given this view and the context.
 */
package com.welnorex.android.acast.activities;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.android.acast.R;

final class AdRemovalBanner extends LinearLayout {

	public AdRemovalBanner(Context context) {
		super(context);
		// With FOCUS_AFTER_DESCENDANTS, child views get focus first, and the row takes focus only
		// if none of them wants it.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		setLongClickable(false);
		setOnClickListener(new MarketSearchClickListener(this, context));

		LinearLayout linearLayout = this;

		linearLayout.setOrientation(HORIZONTAL);
		linearLayout.setBackgroundResource(R.drawable.border_grey);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		// The padding is 10 raw pixels on each side, not 10 dp.
		icon.setPadding(10, 10, 10, 10);
		icon.setImageResource(R.drawable.icon);
		linearLayout.addView(icon, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(context);
		textView.setTextSize(16.0f);
		textView.setText(R.string.removeacastads);
		linearLayout.addView(textView, linearLayoutParams);
	}
}
