/*
 * Handles the ACTION_PLAYING broadcast by reading the title, author and playing flag. It then
 * redraws every placed resume, track info and media controller widget with those values. Each
 * widget type is found by its provider class and redrawn through that provider's static
 * updateWidget. Resume widgets get no author.
 */
package com.welnorex.android.acast.widgets.player;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PlayerWidgetBroadcastReceiver extends BroadcastReceiver
{
	private static final String tag = PlayerWidgetBroadcastReceiver.class.getSimpleName();

	private static void updateTrackInfoWidgets(Context context,
								               AppWidgetManager appWidgetManager,
								               String title,
								               String author,
										       boolean playing)
	{
		// Returns the ids of this provider's widgets now placed; with none placed the loop does
		// nothing.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TrackInfoWidgetProvider.class));

		for (int appWidgetId : appWidgetIds)
		{
			TrackInfoWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, title, author, playing);
		}
	}

	private static void updateMediaControllerWidgets(Context context,
										             AppWidgetManager appWidgetManager,
										             String title,
										             String author,
										             boolean playing)
	{
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MediaControllerWidgetProvider.class));

		for (int appWidgetId : appWidgetIds)
		{
			MediaControllerWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, title, author, playing);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();

		// Broadcasts with any other action are ignored.
		if (intentAction.equals("com.welnorex.acast.intent.ACTION_PLAYING"))
		{
			String title = intent.getStringExtra("title");
			String author = intent.getStringExtra("author");
			// A missing playing extra counts as not playing, so the widgets show the play icon.
			boolean playing = intent.getBooleanExtra("playing", false);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			// Update resume widgets
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ResumeWidgetProvider.class));

			for (int appWidgetId : appWidgetIds)
			{
				// Resume widgets get only the title and playing flag; the author is not shown
				// there.
				ResumeWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, title, playing);
			}

			// Update track info and media controller widgets
			updateTrackInfoWidgets(context, appWidgetManager, title, author, playing);
			updateMediaControllerWidgets(context, appWidgetManager, title, author, playing);
		}
	}
}
