/*
 * Click handler on the startup screen. Every click calls StartupActivity.reportEvent with the
 * activity manager's current id and the fixed label AM.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.view.View.OnClickListener;

final class StartupAdClickListener implements OnClickListener
{
	private StartupActivity activity;

	StartupAdClickListener(final StartupActivity a)
	{
		activity = a;
	}

	@Override
	public final void onClick(final View vw)
    {
    	// Opens the "AM" tab, passing the activity manager's current id.
    	StartupActivity.reportEvent(activity.activityManager.getCurrentId(), "AM");
    }
}
