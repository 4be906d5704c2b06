/*
 * Click handler that opens the feed-add screen through the startup activity's navigateTo.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class FeedAddClickListener implements OnClickListener
{
    private StartupActivity activity;

	FeedAddClickListener(final StartupActivity a)
	{
		activity = a;
	}

    @Override
	public final void onClick(final View view)
	{
		// An explicit intent for FeedAdd, handed to the same navigateTo used by the other
		// navigation listeners.
		Intent intent = new Intent(activity, FeedAdd.class);
    	activity.navigateTo(intent);
    }
}
