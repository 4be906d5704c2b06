/*
 * Dialog click listener whose onClick does nothing; the controller it holds is not read.
 */
package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	private FeedListController adapter;

	NoOpClickListener(FeedListController adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
