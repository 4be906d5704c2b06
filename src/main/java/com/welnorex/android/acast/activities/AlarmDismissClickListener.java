/*
 * Handles the dismiss button on the alarm screen. It cancels the notification posted under
 * R.id.downloadicon, cancels any pending snooze alarm, and then asks MainService to stop.
 */
package com.welnorex.android.acast.activities;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.services.main.MainService;

final class AlarmDismissClickListener implements View.OnClickListener {

    private Alarm alarm;

    AlarmDismissClickListener(Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public final void onClick(View v) {
        ((NotificationManager) this.alarm.getSystemService("notification"))
                        .cancel(R.id.downloadicon);
        // Built with the same helper and action that AlarmSnoozeClickListener uses to schedule
        // snooze, so AlarmManager.cancel matches and removes that pending alarm.
        PendingIntent pendingIntent = AcastUtils.createBroadcastPendingIntent(this.alarm,
                        "com.example.acast.intent.ACTION_ALARM_SNOOZE");
        ((AlarmManager) this.alarm.getSystemService("alarm")).cancel(pendingIntent);
        MainService.requestStop(this.alarm);
    }
}
