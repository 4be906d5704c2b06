/*
 * Restores scheduled work when its broadcast arrives. It reads the update schedule and update time
 * from default shared preferences and passes them to PreferenceEdit.scheduleUpdates, then opens a
 * FeedStore so AlarmPreference.updateAlarms can rebuild alarms from stored data, and closes it.
 * All of this runs under a five-second partial wake lock, and any Throwable is logged instead of
 * propagated.
 */
package com.welnorex.android.acast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.AlarmPreference;
import com.welnorex.android.acast.activities.PreferenceEdit;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.db.FeedStore;

public class BootReceiver extends BroadcastReceiver {

  private static final String TAG = BootReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      wl.acquire(5000); // 5 seconds
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Missing preferences default to "0"; a stored value that is not a number throws here, which
      // skips the alarm rebuild and lands in the catch below.
      PreferenceEdit.scheduleUpdates(
          context,
          Integer.parseInt(prefs.getString(context.getString(R.string.SCHEDULEDUPDATE_key), "0")),
          Integer.parseInt(prefs.getString(context.getString(R.string.UPDATETIME_key), "0"))
          );
      FeedStore db = new FeedStore(TAG);
      db.openDatabase(context);
      AlarmPreference.updateAlarms(context, db, false);
      db.closeDatabase();
    } catch (Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }
  }

}
