/*
 * Click handler that opens the filter list screen through the startup activity's shared
 * navigateTo.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class FilterClickListener implements OnClickListener
{
	private StartupActivity activity;

	FilterClickListener(final StartupActivity a)
	{
		activity = a;
	}

    @Override
	public final void onClick(final View view)
	{
		// An explicit intent for FilterList.
		Intent intent = new Intent(activity, FilterList.class);
		activity.navigateTo(intent);
    }
}
