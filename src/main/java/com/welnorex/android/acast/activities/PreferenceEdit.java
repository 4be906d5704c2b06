/*
 * Settings screen built from the preferences XML. It registers itself as a shared-preference
 * listener and reacts to specific keys: it resizes the icon cache, reschedules the update alarm,
 * creates or deletes the no-media file and enables or disables the media button receiver. onCreate
 * also fills in the version summary and the last recorded error from the database. scheduleUpdates
 * is static, so it can be called with any context.
 */
package com.welnorex.android.acast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.receivers.MediaButtonReceiver;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * <p>Preference activity for configuration of the application.</p>
 */
public class PreferenceEdit extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, KeyHandler
{
  /** Log tag for this class. */
  private static final String TAG = PreferenceEdit.class.getSimpleName();

  /** The startup activity. */
  private StartupActivity startup;

  /** The application settings. */
  private SharedPreferences prefs;

  /**
   * <p>Schedule the updates.</p>
   * @param context activity
   * @param minutes when greater than 0 the update interval in minutes, otherwise cancels the alarm
   * @param updateTime the hour of the desired update schedule
   */
  public static void scheduleUpdates(Context context, int minutes, int updateTime)
  {
    // The same action string is used whether the alarm is being set or cancelled.
    PendingIntent pending = AcastUtils.createBroadcastPendingIntent(context, "com.example.acast.intent.ACTION_ALARM_UPDATE");
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    
    if (minutes > 0)
    {
      // The interval in milliseconds, for example 60 minutes gives 3,600,000 ms.
      long ms = (60000 * minutes); 
      // The first trigger is derived from the configured hour, 0 and the interval.
      long trigger = TimeUtils.nextDailyTime(updateTime, 0, ms);

      // schedule update in the given time intervals
      Logger.debug(TAG, "setRepeating: " + new Date(trigger));
      // RTC_WAKEUP uses wall-clock time and wakes the device, then repeats every ms milliseconds.
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, ms, pending);

      // log the scheduled update into settings
      try
      {
        // A separate connection is opened only to record the next trigger time as a string under
        // NEXTALARM. Any failure is just logged, and the alarm stays scheduled.
        FeedStore messages = new FeedStore(TAG);
        messages.openDatabase(context);
        messages.setSetting("NEXTALARM", "" + trigger);
        messages.closeDatabase();
      }
      catch (Throwable e)
      {
        Logger.warnWithThrowable(TAG, e.getMessage(), e);
      }
    }
    else
    {
      Logger.debug(TAG, "Cancel alarm");

      // cancel the update
      alarmManager.cancel(pending);
    }
  }

  @Override
  public final boolean isSelectable()
  {
    return false;
  }

  @Override
  public final int getTitleResId()
  {
    return R.string.settings;
  }

  @Override
  public final View.OnKeyListener getKeyListener()
  {
    return null;
  }

  @Override
  public final boolean hidesPlayerBar()
  {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // With no startup activity the screen finishes early and never registers as a preference
    // listener.
    startup = AcastUtils.getStartupActivity(this);
    if (startup == null)
    {
      AcastUtils.showShortcutAddedAndFinish(this);
      return;
    }

    ACastApplication application = AcastUtils.getAcastApplication(this);
    prefs = application.prefs;
    FeedStore database = application.database;

    // Registered before the preference screen is loaded.
    prefs.registerOnSharedPreferenceChangeListener(this);

    addPreferencesFromResource(R.xml.preferences);

    // put the versions into custom preference fields
    getPreferenceScreen().findPreference(getString(R.string.VERSION_key)).setSummary(
        AppUtils.getVersionName(this) + " (SW=" + AppUtils.getVersionCode(this) + " DB=" + database.getDatabaseVersion() + ")");

    // fill the last exception info
    Preference exception = getPreferenceScreen().findPreference(getString(R.string.LASTEXCEPTION_key));
    // The defaults are shown when no error has been recorded.
    exception.setTitle(database.getSetting("LASTEXCEPTIONTITLE", "Last Error"));
    exception.setSummary(database.getSetting("LASTEXCEPTIONDESCRIPTION", "No information available."));

    // add the gesture listener programmatically to the main list view
    Class<?> target = AcastUtils.getDefaultFeedsViewClass(this, prefs);
    AcastUtils.attachTouchListener(getListView(), this, target);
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
    return (AcastUtils.handleKeyDown(this, keyCode) ? true : super.onKeyDown(keyCode, event));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();

    return (AcastUtils.handleMenuSelection(startup, itemId) ? true : super.onOptionsItemSelected(item));
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    Logger.debug(TAG, "onSharedPreferenceChanged: " + key);
    
    // resize the icon cache
    String bitmapCacheSize = getString(R.string.BITMAPCACHESIZE_key);
    if (bitmapCacheSize.equals(key))
    {
      // A missing, non-numeric or non-positive value falls back to 90. For example, "0" parses to
      // 0 and the capacity becomes 90.
      String value = prefs.getString(bitmapCacheSize, "0");
      int size = HttpUtils.parseIntOrDefault(value, 0);
      if (size <= 0)
      {
        size = 90;
      }
      IconCache.INSTANCE.setCapacity(size);
    }

    // change in update interval requires alarm rescheduling!
    String autoUpdate = getString(R.string.SCHEDULEDUPDATE_key);
    String updateTime = getString(R.string.UPDATETIME_key);
    if (autoUpdate.equals(key) || updateTime.equals(key))
    {
      // Both values are parsed with Integer.parseInt, which throws on non-numeric text. A minutes
      // value of "0" cancels the alarm instead of scheduling one.
      int minutes = Integer.parseInt(prefs.getString(autoUpdate, "0"));
      int hour = Integer.parseInt(prefs.getString(updateTime, "0"));

      scheduleUpdates(this, minutes, hour);
    }

    // hide the feed content from other media players
    if (getString(R.string.HIDECONTENTFROMMEDIAPLAYER_key).equals(key))
    {
      boolean check = prefs.getBoolean(key, false);

      ACastApplication application = AcastUtils.getAcastApplication(this);
      if (check)
      {
        try
        {
          // An empty no-media file is created at the storage path. If the creation fails, the
          // error is only logged.
          new File(application.storage.getNoMediaPath()).createNewFile();
        }
        catch (IOException e)
        {
          Logger.warnWithThrowable(TAG, e.getMessage(), e);
        }
      }
      else
      {
        // Unchecking the option removes the file, so other players see the media again.
        new File(application.storage.getNoMediaPath()).delete();
      }
    }

    // change in resume behavior requires enabling the media button listener receiver!
    if (getString(R.string.RESUMEWITHMEDIABUTTON_key).equals(key))
    {
      boolean check = prefs.getBoolean(key, false);
      PackageManager pm = getPackageManager();
      // The receiver component is switched at package level, so the setting persists and the
      // receiver only gets media button broadcasts while the option is on.
      pm.setComponentEnabledSetting(new ComponentName(this, MediaButtonReceiver.class),
          (check ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED), 0);
    }
  }
}
