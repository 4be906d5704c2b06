/*
 * Handles snooze on the alarm screen, but only while playback is active. It stops playback and
 * schedules a wake-up broadcast ten minutes ahead. It then tells the user by toast and by
 * notification when the alarm will fire again. If nothing is playing, the tap does nothing.
 */
package com.welnorex.android.acast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.services.main.MainService;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class AlarmSnoozeClickListener implements View.OnClickListener {

    private Alarm alarm;

    AlarmSnoozeClickListener(Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public final void onClick(View v) {
        if (this.alarm.startupActivity.mainService.isPlaying()) {
            MainService.requestStop(this.alarm);
            PendingIntent pendingIntent = AcastUtils.createBroadcastPendingIntent(this.alarm,
							"com.example.acast.intent.ACTION_ALARM_SNOOZE");
            AlarmManager alarmManager = (AlarmManager) this.alarm.getSystemService("alarm");
            // Wake up again in 10 minutes
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000L,
							pendingIntent);
            AppUtils.showLongToastText(this.alarm, "Snoozing 10 min");
            Calendar date = new GregorianCalendar();
            date.add(Calendar.MINUTE, 10);
            // Example: at 7:55 the time plus ten minutes is 8:05, shown as "8:05". The clock is
            // 24-hour, minutes are zero-padded to two digits and hours are not padded.
            String message = "Snoozing until "
                            + String.format("%d:%02d", date
											.get(Calendar.HOUR_OF_DAY), date
                                            .get(Calendar.MINUTE));
            Intent contentIntent = AcastUtils.createStartupIntent(this.alarm, Alarm.class);
            // Posted under R.id.downloadicon, the same id the dismiss button cancels, so
            // dismissing also removes this snooze notice.
            AppUtils.showNotification(this.alarm, contentIntent, R.id.downloadicon,
							android.R.drawable.stat_sys_warning, "Snooze", message);
        }
    }
}
