/*
 * Holds references to one list row's icon, date, title and subtitle views, all of which start
 * null.
 */
package com.welnorex.android.acast.activities;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {

	ImageView iconView;
	TextView dateView;
	TextView titleView;
	TextView subtitleView;

	ItemViewHolder() {
	}
}
