package com.welnorex.android.acast.feedlist;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View lookups cached in the row tag by FeedRowAdapter.getView, so recycled rows skip
 * findViewById.
 */
public final class FeedRowHolder {
	public RelativeLayout row;
	public ImageView icon;
	public TextView title;
	public TextView author;
	public TextView lastDate;
	public TextView lastTitle;
	public TextView attribs;
}
