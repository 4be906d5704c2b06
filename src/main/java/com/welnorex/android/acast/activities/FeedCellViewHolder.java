/*
 * Plain holder for one feed row's views. Both fields start null and are set by whoever builds the
 * row.
 */
package com.welnorex.android.acast.activities;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's text and image views so they need not be looked up again.
 */
final class FeedCellViewHolder {
	public TextView textView;
	public ImageView imageView;
	
	FeedCellViewHolder() {
	}
}
