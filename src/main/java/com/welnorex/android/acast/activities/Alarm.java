/*
 * Shows the alarm clock screen: the current time, the stored alarm time, whether the alarm is on,
 * and the episode the main service is playing. onCreate builds the layout and wires the snooze,
 * dismiss, settings and feed areas to their listener classes. onResume registers a service
 * listener and starts a ProgressWorker auto-refresh, and onPause undoes both. loadState fills
 * feedItem from the service's current item id, and updateViews draws it together with the clock
 * and alarm settings read from FeedStore.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.feed.model.Episode;

import java.util.GregorianCalendar;

/** Alarm clock screen. */
public class Alarm extends Activity implements KeyHandler, SelectionListener
{
	/** Log tag. */
	private static final String TAG = Alarm.class.getSimpleName();
	/** Visible feed item. */
	Episode feedItem;
	/** Startup activity. */
	StartupActivity startupActivity;
	/** FeedStore. */
	FeedStore feedStore;
	/** Progress worker. */
	ProgressWorker taskRunner;
	/** Service listener. */
	private ServiceListener serviceCallback = new AlarmPlaybackListener(this);

	/**
	 * The title, author and icon are only rewritten when an episode is loaded; the clock, alarm
	 * time and alarm button are redrawn on every call, and the result is always true.
	 */
	@Override
	public final boolean updateViews()
	{
		// Reads the field once so the null check and the reads below use the same reference.
		Episode fi = feedItem;
		if (fi != null)
		{
			((TextView) findViewById(R.id.title)).setText(fi.title);
			((TextView) findViewById(R.id.author)).setText(fi.author);
			final ImageView icon = (ImageView) findViewById(R.id.icon);
			final Resources res = getResources();
			// The icon comes from IconCache, keyed by the episode's feedId and source.
			AcastUtils.setImageFromHolder(icon, IconCache.INSTANCE.getFeedIcon(fi.feedId,
					fi.source, feedStore, res));
		}

		final GregorianCalendar cal = new GregorianCalendar();
		// The hour is not padded and the minute is padded to two digits, so 07:05 shows as "7:05"
		// and 23:09 as "23:09".
		final String clock = String.format("%d:%02d", cal.get(GregorianCalendar.HOUR_OF_DAY),
				cal.get(GregorianCalendar.MINUTE));
		((TextView) findViewById(R.id.clock)).setText(clock);

		// Shown as the stored text; "00:00" is used when no alarm time has been saved.
		final String alarmStr = feedStore.getSetting(getString(R.string.ALARMTIME_key), "00:00");
		((TextView) findViewById(R.id.alarm)).setText(alarmStr);

		boolean alarmOn = feedStore.getBooleanSetting(getString(R.string.ALARMON_key));
		RelativeLayout alarmbtn = (RelativeLayout) findViewById(R.id.alarmbtn);
		// Yellow border when the stored on flag is set, grey otherwise.
		if (alarmOn)
			alarmbtn.setBackgroundResource(R.drawable.borderimage_yellow);
		else
			alarmbtn.setBackgroundResource(R.drawable.borderimage_grey);
		return true;
	}

	@Override
	public final boolean loadState(boolean isPressed)
	{
		// Ignores isPressed and always reports success. The playing episode is read from the
		// service, as the alarm may have started it before this screen listened.
		final MainService service = startupActivity.mainService;
		if (service != null)
			feedItem = feedStore.getFeedItem(service.getCurrentItemId());
		return true;
	}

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

		// Without a startup activity the screen finishes through showShortcutAddedAndFinish, and
		// feedStore and taskRunner are left unset.
		startupActivity = AcastUtils.getStartupActivity(this);
		if (startupActivity == null)
			AcastUtils.showShortcutAddedAndFinish(this);
		else
		{
			feedStore = AcastUtils.getAcastApplication(this).database;
			taskRunner = new ProgressWorker(TAG, this, this, false);
			setContentView(R.layout.alarm);
			((Button) findViewById(R.id.snooze)).setOnClickListener(new AlarmSnoozeClickListener(this));
			((Button) findViewById(R.id.dismiss)).setOnClickListener(new AlarmDismissClickListener(this));
			((RelativeLayout) findViewById(R.id.alarmbtn)).setOnClickListener(new AlarmSettingsClickListener(this));
			((LinearLayout) findViewById(R.id.feedlayout)).setOnClickListener(new AlarmFeedClickListener(this));
			taskRunner.awaitReady();
		}
	}

	/**
	 * Ids 0 and 1 are the ones matched in onOptionsItemSelected; the shared menus are added after
	 * them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 0, 0, R.string.setalarm).setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, 1, 0, R.string.trigger).setIcon(R.drawable.small_play);
		AcastUtils.addMenus(menu, false);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AcastUtils.releaseResources(taskRunner);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The shared key handler gets the first chance; only keys it does not take reach the
		// default handling.
		return AcastUtils.handleKeyDown(this, keyCode) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();
		// Shared menu ids are handled first; only ids it rejects reach the local cases: 0 opens
		// AlarmPreference through the startup activity and 1 triggers MainService.playAlarm.
		if (!AcastUtils.handleMenuSelection(startupActivity, itemId))
		{
			if (0 == itemId)
			{
				Intent i = new Intent(this, AlarmPreference.class);
				startupActivity.navigateTo(i);
			}
			else if (1 == itemId)
				MainService.playAlarm(this);
			else
			{
				Log.w(TAG, "Unhandled menu option");
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with addServiceListener in onResume, so the listener is registered only while the
		// screen is in the foreground.
		startupActivity.removeServiceListener(serviceCallback);
		taskRunner.hideProgress();
		taskRunner.stopAutoRefresh();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startupActivity.addServiceListener(serviceCallback);
		taskRunner.awaitReady();
		// Refresh period of 30000 ms, which is 30 seconds.
		taskRunner.startAutoRefresh(30000L);
	}
}
