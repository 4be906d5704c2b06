/*
 * Draws a one-button widget: the current title and a play/pause toggle that sends MainService's
 * toggle-playback pending intent. onUpdate shows an empty, not-playing placeholder. Real values
 * arrive later, when PlayerWidgetBroadcastReceiver calls updateWidget. Enabling the widget turns
 * on that receiver component.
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

public class ResumeWidgetProvider extends AppWidgetProvider
{
	private static final String tag = ResumeWidgetProvider.class.getSimpleName();

	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, String title, boolean playing)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
											R.layout.resume_appwidget);

		views.setTextViewText(R.id.title, title);
		// The same button both shows the state and toggles playback.
		views.setOnClickPendingIntent(R.id.button, MainService.pendingTogglePlayback(context));
		// While playing, the pause icon is shown; otherwise the play icon, so the icon matches the
		// effect of a tap.
		views.setImageViewResource(R.id.button, playing ? R.drawable.small_pause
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
			// The placeholder shows an empty title and the play icon until a playing-state
			// broadcast supplies real values.
			updateWidget(context,
						 appWidgetManager,
						 id,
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
