/*
 * Handles ACTION_TEXT broadcasts, which the text widget's own pending intents send. Each one
 * carries the feed item id, the full title and text, and the offset of the next page. Every placed
 * text widget is then redrawn at that offset.
 */
package com.welnorex.android.acast.widgets.player;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welnorex.podcast.HttpUtils;

public class TextWidgetBroadcastReceiver extends BroadcastReceiver
{
	private static final String tag = TextWidgetBroadcastReceiver.class.getSimpleName();

	private static void updateTextWidgets(Context context,
							              AppWidgetManager appWidgetManager,
							              long feedItemId,
							              String title,
							              String text,
							              int offset)
	{
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TextWidgetProvider.class));

		for (int appWidgetId : appWidgetIds)
		{
			TextWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, feedItemId, title, text, offset);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();

		if ("com.welnorex.acast.intent.ACTION_TEXT".equals(intentAction))
		{
			// Get item id, text and offset
			long feedItemId = intent.getLongExtra("feeditemid", -1);
			String title = intent.getStringExtra("title");
			String text = intent.getStringExtra("text");
			// A missing offset gives 0, which TextWidgetProvider draws as the first page.
			int offset = intent.getIntExtra("offset", 0);

			// A placeholder is used only when both title and text are missing or empty; one of
			// them alone is passed through as is.
			if (HttpUtils.isNullOrEmpty(title) && HttpUtils.isNullOrEmpty(text))
			{
				title = "No unread text";
				text = "No unread text available.";
			}

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			// Update widgets
			updateTextWidgets(context, appWidgetManager, feedItemId, title, text, offset);
		}
	}
}
