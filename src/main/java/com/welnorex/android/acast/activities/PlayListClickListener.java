/*
 * Click handler that opens the playlist screen, FeedItemPlayList, through the startup activity's
 * navigateTo, the same path as the other navigation listeners.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class PlayListClickListener implements OnClickListener
{
    private StartupActivity activity;

	PlayListClickListener(final StartupActivity a)
	{
		activity = a;
	}

    @Override
	public final void onClick(final View view)
	{
		Intent intent = new Intent(activity, FeedItemPlayList.class);
		activity.navigateTo(intent);
    }
}
