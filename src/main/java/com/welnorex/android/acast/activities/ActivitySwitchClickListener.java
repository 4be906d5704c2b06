/*
 * Opens the default feeds view, or, when that view is already the current one, switches to a
 * second view, so one button toggles between views.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.welnorex.podcast.HttpUtils;

final class ActivitySwitchClickListener implements OnClickListener
{
	private StartupActivity activity;

	ActivitySwitchClickListener(final StartupActivity a)
	{
		activity = a;
	}

    @Override
	public final void onClick(final View view)
	{
		// Starts from the default view. The component's short class name is then compared with the
		// activity manager's current id to detect a repeat press.
		Intent intent = new Intent(activity, activity.defaultFeedsView);

		// Having one shortcut to toggle between the different views.

		String current = activity.activityManager.getCurrentId();
		String currentClazz = intent.getComponent().getShortClassName();

		// Example: with FeedsList as the default and already current, the press goes to FeedsGrid.
		// FeedsGrid goes to FeedsList, and CategoryList goes to FeedsGrid. Any other default class
		// keeps the first intent.
		if (!HttpUtils.isNullOrEmpty(currentClazz) && currentClazz.equals(current))
		{
			if (activity.defaultFeedsView == FeedsList.class)
			{
				intent = new Intent(activity, FeedsGrid.class);
			}
			else if (activity.defaultFeedsView == FeedsGrid.class)
			{
				intent = new Intent(activity, FeedsList.class);
			}
			else if (activity.defaultFeedsView == CategoryList.class)
			{
				intent = new Intent(activity, FeedsGrid.class);
			}
		}

		activity.navigateTo(intent);
    }
}
