/*
 * Pages an item's title and text through a widget. Each page is the combined "title, blank line,
 * text" string, taken from an offset up to a break index and ending in " [more]" or " [end]".
 * Tapping the text sends ACTION_TEXT back to TextWidgetBroadcastReceiver with the same title and
 * text and the offset moved past this page. On the last page, the next button asks MainService to
 * mark the item completed. The open button starts the item's info activity.
 */
package com.welnorex.android.acast.widgets.player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.FeedItemInfo;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.podcast.HttpUtils;

public class TextWidgetProvider extends AppWidgetProvider
{
	private static final String tag = TextWidgetProvider.class.getSimpleName();

	public static void updateWidget(Context context,
							        AppWidgetManager appWidgetManager,
							        int appWidgetId,
							        long feedItemId,
							        String title,
							        String text,
							        int offset)
	{
		if (title == null)
		{
			Logger.warn(tag, "title is null");
			title = "Error!";
		}

		if (text == null)
		{
			Logger.warn(tag, "text is null");
			text = "Error!";
		}

		// The 2 counts the "\n\n" separator. An offset at or past the end of the combined string
		// wraps to the first page: a title of 5 and text of 10 chars make 17, so offset 17 becomes
		// 0.
		if (offset >= title.length() + 2 + text.length())
		{
			offset = 0;
		}

		// Where it starts
		boolean isFirst = false;
		boolean isEnd = false;

		// Get next part
		String newText;

		// Create new or continuation
		if (offset == 0)
		{
			// HTML is stripped only on the first page. The stripped strings are what the next
			// intent carries, so later offsets index into the stripped text.
			title = HttpUtils.stripHtml(title);
			text = HttpUtils.stripHtml(text);

			newText = title + "\n\n" + text;
			isFirst = true;
		}

		// Start reading next batch of text
		else
		{
			// The offset is moved past trimmed leading whitespace so offset plus index still
			// points into the full string: "  abc" trims to "abc", adding 2.
			String txt = (title + "\n\n" + text).substring(offset);
			int origLength = txt.length();
			newText = HttpUtils.trimLeadingWhitespace(txt);

			offset += origLength - newText.length();
		}

		// Get index where to break
		int index = HttpUtils.findBreakIndex(newText);

		// End?
		int N = newText.length();
		// A break index at or beyond the remaining length makes this the last page, shown whole.
		if (index >= N)
		{
			newText += " [end]";
			isEnd = true;
		}

		// Continues
		else
		{
			// Otherwise the page is cut at the break index and marked as continuing.
			newText = newText.substring(0, index) + " [more]";
		}

		// Get the layout
		RemoteViews views = new RemoteViews(context.getPackageName(),
												   R.layout.text_appwidget);

		// Create styled text
		SpannableString txt = new SpannableString(newText);

		if (isFirst)
		{
			// The title is bolded only on the first page, and never past the cut: with a title of
			// 30 chars and index 20, only the first 20 chars are bold.
			txt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
					0, Math.min(title.length(), index),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (isEnd)
		{
			int end = txt.length();
			// end - 5 bolds the five chars "[end]", leaving the space before it plain.
			txt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
						end - 5, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Set text
		views.setTextViewText(R.id.text, txt);

		//
		// Create intent to update next time
		//
		Intent textIntent = new Intent(context, TextWidgetBroadcastReceiver.class);
		textIntent.setAction("com.welnorex.acast.intent.ACTION_TEXT");
		textIntent.putExtra("feeditemid", feedItemId);
		textIntent.putExtra("title", title);
		textIntent.putExtra("text", text);
		// The next page starts where this one was cut: offset 0 and index 120 give 120. After the
		// last page this reaches the full length, which wraps to 0 on the next draw.
		textIntent.putExtra("offset", offset + index);
		// With request code 0 and FLAG_UPDATE_CURRENT, the matching pending intent keeps its
		// identity, and its extras are replaced by this call's values.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				textIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Set intent on the text
		views.setOnClickPendingIntent(R.id.textwidget, pending);

		//
		// Set intent to go to next
		//

		// If we're at the end, let the service handle it
		PendingIntent nextPending;
		if (index >= N)
		{
			// On the last page, the next button marks the item completed through MainService
			// instead of paging.
			nextPending = MainService.pendingMarkCompleted(context, feedItemId);
		}

		// Otherwise, continue with the current text
		else
		{
			// On earlier pages, the next button does the same as tapping the text.
			nextPending = pending;
		}

		// Set intent on the next button
		views.setOnClickPendingIntent(R.id.next, nextPending);

		//
		// Set intent to go to open activity
		//

		Intent openIntent = AcastUtils.createStartupIntent(context, FeedItemInfo.class);
		// The info activity is opened for this widget's item id, which is -1 on the placeholder.
		openIntent.putExtra("feeditemid", feedItemId);
		PendingIntent openPending = PendingIntent.getActivity(context, 0, openIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.open, openPending);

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
			// The placeholder has no item id (-1) and starts at offset 0.
			updateWidget(context,
						 appWidgetManager,
						 id,
						 -1,
						 "Latest text",
						 "Press next to get latest text.",
						 0);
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
		// Turns on the receiver that handles this widget's page-turn broadcasts; onDisabled turns
		// it off again.
		pm.setComponentEnabledSetting(new ComponentName(context,
														TextWidgetBroadcastReceiver.class),
													    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
													    PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onDisabled(Context context)
	{
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context,
				                                        TextWidgetBroadcastReceiver.class),
			                          PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
			                          PackageManager.DONT_KILL_APP);
	}
}
