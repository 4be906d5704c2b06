/*
 * Dispatches alarm broadcasts to MainService by action: the clock action starts alarm playback,
 * the sleep action stops playback, snooze cancels the notification with the downloadicon id and
 * then replays the alarm, and the update action refreshes all feeds without the true flag. Other
 * actions are only logged.
 */
package com.welnorex.android.acast.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.MainService;

public class AlarmReceiver extends BroadcastReceiver {
  private static final String TAG = AlarmReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    // The timed acquire releases itself after five seconds, keeping the CPU awake while the
    // service call starts.
    wl.acquire(5000); // 5 seconds

    String action = intent.getAction();

    if ("com.example.acast.intent.ACTION_ALARM_CLOCK".equals(action)) {
      MainService.playAlarm(context);
    } else if ("com.example.acast.intent.ACTION_ALARM_SLEEP".equals(action)) {
      MainService.stopPlayback(context);
    } else if ("com.example.acast.intent.ACTION_ALARM_SNOOZE".equals(action)) {
      NotificationManager nm =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.cancel(R.id.downloadicon);

      MainService.playAlarm(context);
    } else if ("com.example.acast.intent.ACTION_ALARM_UPDATE".equals(action)) {
      MainService.updateAllFeeds(context, false);
    } else {
      Logger.error(TAG, "Invalid alarm. action=" + action);
    }
  }
}
