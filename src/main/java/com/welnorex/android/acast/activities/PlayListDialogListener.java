/*
 * Dialog button handler for the playlist screen; its onClick has an empty body, so a press runs no
 * code here.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class PlayListDialogListener implements DialogInterface.OnClickListener
{
	private FeedItemPlayList playList;

	PlayListDialogListener(final FeedItemPlayList p)
	{
		playList = p;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int w)
	{
	}
}
