/*
 * Shows the current title and author with a play/pause toggle. Tapping the album area opens the
 * play list activity. onUpdate draws an empty, not-playing placeholder. Real track data arrives
 * later, when PlayerWidgetBroadcastReceiver calls updateWidget. Enabling the widget turns on that
 * receiver component.
 */
package com.welnorex.android.acast.widgets.player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.FeedItemPlayList;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.services.main.MainService;

/**
 * Provides the track info widget.
 */
public class TrackInfoWidgetProvider extends AppWidgetProvider
{
	private static final String tag = TrackInfoWidgetProvider.class.getSimpleName();

	public static void updateWidget(Context context,
							        AppWidgetManager appWidgetManager,
							        int appWidgetId,
			                        String title,
			                        String author,
			                        boolean playing)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
											R.layout.trackinfo_appwidget);

		views.setTextViewText(R.id.title, title);
		// Unlike the media controller widget, the author has its own view and is not added to the
		// title.
		views.setTextViewText(R.id.author, author);

		Intent openIntent = AcastUtils.createStartupIntent(context, FeedItemPlayList.class);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one matching pending intent, and each
		// redraw refreshes it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Tapping the album area opens the play list; only the play button controls playback.
		views.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
		views.setOnClickPendingIntent(R.id.control_play,
									  MainService.pendingTogglePlayback(context));
		// While playing, the pause icon is shown; otherwise the play icon, so the icon matches the
		// effect of a tap.
		views.setImageViewResource(R.id.control_play, playing ? R.drawable.small_pause
															  : R.drawable.small_play);

		// Tell the widget manager
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onUpdate(Context context,
						 AppWidgetManager appWidgetManager,
						 int[] appWidgetIds)
	{
		for (int id : appWidgetIds)
		{
			// The placeholder shows empty title and author and the play icon until a playing-state
			// broadcast arrives.
			updateWidget(context,
						 appWidgetManager,
						 id,
						 "",
						 "",
						 false);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
	}

	@Override
	public void onEnabled(Context context)
	{
		PackageManager pm = context.getPackageManager();
		// Turns on the receiver that redraws this widget on each ACTION_PLAYING broadcast.
		pm.setComponentEnabledSetting(new ComponentName(context,
														PlayerWidgetBroadcastReceiver.class),
													    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
													    PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onDisabled(Context context)
	{
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context,
														PlayerWidgetBroadcastReceiver.class),
													    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
													    PackageManager.DONT_KILL_APP);
	}
}
