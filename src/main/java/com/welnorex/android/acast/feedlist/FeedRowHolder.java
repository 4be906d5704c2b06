package com.welnorex.android.acast.feedlist;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.feed.model.Feed;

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
	/** The feed the row shows now; a recycled row gets another. */
	public Feed feed;
}
