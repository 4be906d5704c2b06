/*
 * Edits the alarm settings (on flag, feeds, repeat days and time), storing each value in FeedStore
 * rather than in the default preference storage. onCreate loads every stored value into its
 * preference and summary and registers this activity as the change listener for all four.
 * onPreferenceChange saves the new value and, for time, repeat and on/off changes, calls the
 * static updateAlarms. updateAlarms cancels the alarm broadcast and, when the alarm is on,
 * schedules one RTC_WAKEUP alarm at the earliest matching time. Because it is static and takes any
 * Context and FeedStore, it can reschedule without this screen.
 */
package com.welnorex.android.acast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.preference.MultiChoicePreference;
import com.welnorex.android.acast.common.preference.TimePickerPreference;
import com.welnorex.android.acast.db.AcastException;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.TimeUtils;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** Alarm settings. */
public class AlarmPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener, KeyHandler
{
	/** Log tag. */
	private static final String TAG = AlarmPreference.class.getSimpleName();
	/** StartupActivity reference. */
	private StartupActivity startupActivity;
	/** FeedStore. */
	private FeedStore feedStore;

	/**
	 * Null or empty values show the "not set" string as the summary.
	 */
	private String valueOrNotSet(String value)
	{
		return HttpUtils.isNullOrEmpty(value) ? getString(R.string.notset) : value;
	}

	/**
	 * Update all alarms.
	 * @param context context
	 * @param feedStore store
	 * @param showToast whether to show toast with the next alarm time
	 */
	public static void updateAlarms(Context context, FeedStore feedStore, boolean showToast)
	{
		// The alarm is rescheduled from scratch each time: cancel, read time and repeat days, pick
		// the earliest next time, then set.
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		final boolean alarmOn = feedStore.getBooleanSetting(context.getString(R.string.ALARMON_key));
		Logger.debug(TAG, "updateAlarms enabled=" + alarmOn);

		final Resources res = context.getResources();
		final String[] allDays = res.getStringArray(R.array.alarmrepeat_values);
		final PendingIntent pi =
				AcastUtils.createBroadcastPendingIntent(context, "com.example.acast.intent.ACTION_ALARM_CLOCK");
		// Cancelling first means that turning the alarm off leaves nothing scheduled, and turning
		// it on never leaves an older time pending beside the new one.
		am.cancel(pi);

		if (alarmOn)
		{
			final String alarmTime = feedStore.getSettingOrNull(context.getString(R.string.ALARMTIME_key));
			final int hours;
			final int min;
			// Parses "H:MM": for example "7:30" gives hours 7 and min 30. A missing value or one
			// without a colon falls back to 0:00, and a non-numeric part makes Integer.parseInt
			// throw NumberFormatException.
			if (alarmTime != null && alarmTime.contains(":"))
			{
				final String[] parts = alarmTime.split(":");
				hours = Integer.parseInt(parts[0]);
				min = Integer.parseInt(parts[1]);
			}
			else
				hours = min = 0;
			final String alarmRepeat =
					feedStore.getSettingOrNull(context.getString(R.string.ALARMREPEAT_key));
			// Long.MAX_VALUE marks "no time found" and is checked after the day loop.
			long alarmNext = Long.MAX_VALUE;
			if (HttpUtils.isNullOrEmpty(alarmRepeat))
			{
				// no repeats
				alarmNext = TimeUtils.nextDailyTime(hours, min, 86400000L);
			}
			else
			{
				// Walks the allowed day values in array order and keeps the earliest weekly time
				// among the enabled ones; with "Mon,Fri" the result is the nearer of the next
				// Monday and the next Friday. Repeat entries that are not in allDays are ignored.
				final List<String> items = Arrays.asList(alarmRepeat.split(","));
				final int size = allDays.length;
				long tmp = Long.MAX_VALUE;
				for (int i = 0; i < size; ++i)
				{
					final String val = allDays[i];
					if (items.contains(val))
					{
						// this alarm day is enabled
						final int myCalendar;
						if ("Mon".equals(val))
							myCalendar = GregorianCalendar.MONDAY;
						else if ("Tue".equals(val))
							myCalendar = GregorianCalendar.TUESDAY;
						else if ("Wed".equals(val))
							myCalendar = GregorianCalendar.WEDNESDAY;
						else if ("Thu".equals(val))
							myCalendar = GregorianCalendar.THURSDAY;
						else if ("Fri".equals(val))
							myCalendar = GregorianCalendar.FRIDAY;
						else if ("Sat".equals(val))
							myCalendar = GregorianCalendar.SATURDAY;
						else if ("Sun".equals(val))
							myCalendar = GregorianCalendar.SUNDAY;
						else
							throw new RuntimeException("Invalid day value: " + val);
						tmp = TimeUtils.nextWeeklyTime(hours, min, myCalendar);
						if (tmp < alarmNext)
							alarmNext = tmp;
					}
				}
			}
			// This stays at MAX_VALUE when the repeat string holds no value from allDays, for
			// example "Foo"; the alarm is then left cancelled and an error toast is shown.
			if (alarmNext == Long.MAX_VALUE)
				// something went wrong
				AppUtils.showLongToastText(context, "Error scheduling alarm!");
			else
			{
				am.set(AlarmManager.RTC_WAKEUP, alarmNext, pi);
				if (showToast)
				{
					// Whole days of 86,400,000 ms are removed before hours are taken, and whole
					// hours of 3,600,000 ms before minutes, so each unit holds only the remainder
					// of the one above it.
					final long delta = alarmNext - System.currentTimeMillis();
					final int days = TimeUtils.toDays(delta);
					final long daysDelta = delta - 86400000 * days;
					final int hoursTotal = TimeUtils.toHours(daysDelta);
					final long hoursDelta = daysDelta - 3600000 * hoursTotal;
					final int minutesTotal = TimeUtils.toMinutes(hoursDelta);
					
					final StringBuilder sb = new StringBuilder();
					sb.append("Next alarm is set for ");
					if (days > 0)
						sb.append(days).append(" days ");
					if (hoursTotal > 0)
						sb.append(hoursTotal).append(" hours ");
					if (minutesTotal > 0)
						sb.append(minutesTotal).append(" minutes ");
					final String message = "Next alarm is set for ";
					// If no count was appended (all three are zero or less), the text still equals
					// the prefix, and "less than a minute" is used instead.
					if (sb.length() == message.length())
						sb.append("less than a minute ");
					sb.append("from now.");

					AppUtils.showLongToastText(context, sb.toString());
				}
			}
		}
	}

	/**
	 * Builds the summary for the feeds setting. Each stored entry is "id;source" or "id", split by
	 * MultiChoicePreference with the "X=X=X" separator. Entries without a source are looked up
	 * with getFeed, the others by id and source. Titles are joined after a "(count) " prefix,
	 * where count includes entries whose title was not found; for titles "News" and "Tech" the
	 * result is "(2) News, Tech". Long.parseLong throws on a non-numeric id.
	 */
	private String describeFeeds(String newValue)
	{
		final List<Pair<Long, String>> ids = new ArrayList<Pair<Long, String>>();
		final String[] values = MultiChoicePreference.splitValues(newValue, "X=X=X");
		for (String itemId : values)
		{
			final String[] parts = itemId.split(";");
			ids.add(new Pair<Long, String>(Long.parseLong(parts[0]),
					(parts.length > 1 ? parts[1] : null)));
		}
		final StringBuilder sb = new StringBuilder();
		final int size = ids.size();
		for (int i = 0; i < size; ++i)
		{
			Pair<Long, String> feedId = ids.get(i);
			final String title;
			if (HttpUtils.isNullOrEmpty(feedId.second))
			{
				final Feed f = feedStore.getFeed(feedId.first);
				title = (f != null ? f.title : null);
			}
			else
			{
				final FeedSummary gr = feedStore.getGoogleReaderFeed(feedId.first,
						feedId.second);
				title = (gr != null ? gr.title : null);
			}
			if (!HttpUtils.isNullOrEmpty(title))
			{
				if (sb.length() > 0)
					sb.append(", ");
				else
					sb.append("(").append(ids.size()).append(") ");
				sb.append(title);
			}
			// Once the text passes 20 characters, "..." is added and any remaining feeds are
			// skipped.
			if (sb.length() > 20)
			{
				sb.append("...");
				break;
			}
		}
		// When no title was found, the summary falls back to "not set".
		return (sb.length() > 0 ? sb.toString() : getString(R.string.notset));
	}

	/**
	 * This screen cannot be selected, has no key listener and keeps the player bar.
	 */
	@Override
	public final boolean isSelectable()
	{
		return false;
	}

	@Override
	public final int getTitleResId()
	{
		return R.string.alarm;
	}

	@Override
	public final View.OnKeyListener getKeyListener()
	{
		return null;
	}

	@Override
	public final boolean hidesPlayerBar()
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without a startup activity the screen finishes, and no preferences are loaded.
		startupActivity = AcastUtils.getStartupActivity(this);
		if (startupActivity == null)
			AcastUtils.showShortcutAddedAndFinish(this);
		else
		{
			feedStore = AcastUtils.getAcastApplication(this).database;
			addPreferencesFromResource(R.xml.alarm_preferences);

			final String alarmOnKey = getString(R.string.ALARMON_key);
			final CheckBoxPreference alarmOn = (CheckBoxPreference) findPreference(alarmOnKey);
			// The checkbox state comes from FeedStore, not from the preference's own stored value.
			alarmOn.setChecked(feedStore.getBooleanSetting(alarmOnKey));
			alarmOn.setOnPreferenceChangeListener(this);

			final String alarmFeedsKey = getString(R.string.ALARMFEEDS_key);
			final MultiChoicePreference alarmFeeds = (MultiChoicePreference) findPreference(alarmFeedsKey);
			{
				// Each feed is ((id, source), title). It is mapped to (title, "id;source"), the
				// same form describeFeeds splits, and sorted before being copied into the two
				// arrays, so entries[i] and values[i] always describe the same feed.
				final List<Pair<Pair<Long, String>, String>> allFeeds = feedStore.getAllFeeds();
				final int size = allFeeds.size();
				List<Pair<String, String>> allFeedsMapped = new ArrayList<Pair<String, String>>(size);
				for (Pair<Pair<Long, String>, String> tmp : allFeeds)
				{
					final Pair<Long, String> myPair = tmp.first;
					final String idAndSource = myPair.first + ";" + myPair.second;
					allFeedsMapped.add(new Pair<String, String>(tmp.second, idAndSource));
				}
				Collections.sort(allFeedsMapped, new AlarmPreferenceComparator(this));
				final String[] entries = new String[size];
				final String[] values = new String[size];
				for (int i = 0; i < size; ++i)
				{
					final Pair<String, String> tmp = allFeedsMapped.get(i);
					entries[i] = tmp.first;
					values[i] = tmp.second;
				}

				alarmFeeds.setEntries(entries);
				alarmFeeds.setEntryValues(values);

				final String newValue = feedStore.getSettingOrNull(alarmFeedsKey);
				// Summary and selection both come from the same stored string.
				alarmFeeds.setSummary(describeFeeds(newValue));
				alarmFeeds.setValue(newValue);
			}
			alarmFeeds.setOnPreferenceChangeListener(this);

			final String alarmRepeatKey = getString(R.string.ALARMREPEAT_key);
			final MultiChoicePreference alarmRepeat = (MultiChoicePreference) findPreference(alarmRepeatKey);
			alarmRepeat.setSummary(valueOrNotSet(feedStore.getSettingOrNull(alarmRepeatKey)));
			// The "," separator matches the split(",") that updateAlarms applies to the repeat
			// value.
			alarmRepeat.setSeparator(",");
			alarmRepeat.setValue(feedStore.getSettingOrNull(alarmRepeatKey));
			alarmRepeat.setOnPreferenceChangeListener(this);

			final String alarmTimeKey = getString(R.string.ALARMTIME_key);
			final TimePickerPreference alarmTime = (TimePickerPreference) findPreference(alarmTimeKey);
			alarmTime.setSummary(feedStore.getSettingOrNull(alarmTimeKey));
			// The stored time string is passed as is; it is null when no time has been saved.
			alarmTime.setTime(feedStore.getSettingOrNull(alarmTimeKey));
			alarmTime.setOnPreferenceChangeListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		AcastUtils.addMenus(menu, false);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return AcastUtils.handleKeyDown(this, keyCode) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return AcastUtils.handleMenuSelection(startupActivity, item.getItemId()) ? true
				: super.onOptionsItemSelected(item);
	}

	/**
	 * Every change is saved to FeedStore first, whatever the key. The method always returns true,
	 * so the preference keeps the new value even when saving throws AcastException, which is only
	 * logged. A checkbox value arrives as a Boolean, and toString stores it as "true" or "false".
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValueObject)
	{
		try
		{
			final String key = preference.getKey();
			final String newValue = newValueObject.toString();
			feedStore.setSetting(key, (Object) newValue);
			// A feed change only refreshes the summary and does not reschedule.
			if (getString(R.string.ALARMFEEDS_key).equals(key))
				preference.setSummary(describeFeeds(newValue));
			else if (getString(R.string.ALARMTIME_key).equals(key))
			{
				// always turn on alarm when time is selected
				final String alarmOnKey = getString(R.string.ALARMON_key);
				// The on flag is stored before updateAlarms runs, because updateAlarms reads it
				// back from FeedStore; the checkbox is updated to match.
				feedStore.setSetting(alarmOnKey, Boolean.valueOf(true));
				final CheckBoxPreference alarmOn = (CheckBoxPreference) findPreference(alarmOnKey);
				alarmOn.setChecked(true);
				preference.setSummary(newValue);
				updateAlarms(this, feedStore, true);
			}
			else if (getString(R.string.ALARMREPEAT_key).equals(key))
			{
				preference.setSummary(valueOrNotSet(newValue));
				updateAlarms(this, feedStore, true);
			}
			else if (getString(R.string.ALARMON_key).equals(key))
				updateAlarms(this, feedStore, true);
		}
		catch (AcastException e)
		{
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		}
		return true;
	}
}
