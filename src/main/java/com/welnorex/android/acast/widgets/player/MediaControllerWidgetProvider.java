/*
 * Builds a player widget with previous, rewind, play/pause, forward and next buttons, each wired
 * to a pending intent from MainService. It also shows the title, with the author added when one is
 * known. onUpdate draws an empty, not-playing placeholder. Real track data arrives later, when
 * PlayerWidgetBroadcastReceiver calls updateWidget. Enabling the widget turns on that receiver
 * component.
 */
package com.welnorex.android.acast.widgets.player;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.podcast.HttpUtils;

public class MediaControllerWidgetProvider extends AppWidgetProvider
{
	private static final String tag = MediaControllerWidgetProvider.class.getSimpleName();

	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
									int appWidgetId, String title, String author, boolean playing)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
											R.layout.mediacontroller_appwidget);

		// With no author only the title is shown; otherwise title "Ep 5" and author "Host" give
		// "Ep 5 (Host)".
		if (HttpUtils.isNullOrEmpty(author))
		{
			views.setTextViewText(R.id.title, title);
		}
		else
		{
			views.setTextViewText(R.id.title,
								  HttpUtils.concat(new Object[]{title, " (", author, ")"}));
		}

		views.setOnClickPendingIntent(R.id.control_prev,
									  MainService.pendingPreviousTrack(context));
		views.setOnClickPendingIntent(R.id.control_rewind,
									  MainService.pendingRewind(context));
		views.setOnClickPendingIntent(R.id.control_play,
									  MainService.pendingTogglePlayback(context));
		views.setOnClickPendingIntent(R.id.control_forward,
									  MainService.pendingFastForward(context));
		views.setOnClickPendingIntent(R.id.control_next,
									  MainService.pendingNextTrack(context));
		// The icon shows what a tap will do: pause while playing, play otherwise.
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
			// The placeholder uses an empty title and author and the play icon until a
			// playing-state broadcast supplies the real values.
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
		// Turns on the receiver that turns ACTION_PLAYING broadcasts into widget redraws, so this
		// widget gets updated.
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
