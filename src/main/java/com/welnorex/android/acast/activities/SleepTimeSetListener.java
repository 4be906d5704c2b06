/*
 * Reads the time chosen in the picker, stores it on the parent and schedules an RTC_WAKEUP alarm
 * for the next moment that time occurs. The alarm broadcasts the sleep action through the same
 * PendingIntent that SleepCancelListener cancels. The chosen time is then logged and toasted.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class SleepTimeSetListener implements DialogInterface.OnClickListener {

    final FeedItemPlayList parent;

    private View          view;

    SleepTimeSetListener(FeedItemPlayList parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TimePicker picker = (TimePicker) view.findViewById(R.id.timePicker);
        // The picked hour and minute are kept on the parent in sleepHour and sleepMinute.
        parent.sleepHour = picker.getCurrentHour();
        parent.sleepMinute = picker.getCurrentMinute();
        // Registered after the values are read, so it has no effect on the time scheduled by this
        // click.
        picker.setOnTimeChangedListener(new AlarmTimeChangedListener(this));

        // Starts at the current time; only hour, minute and second are overwritten, and the
        // milliseconds keep their current value.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, parent.sleepHour);
        calendar.set(Calendar.MINUTE, parent.sleepMinute);
        calendar.set(Calendar.SECOND, 0);

        // E.g. at 23:10 a pick of 22:30 has already passed today, so it moves to 22:30 tomorrow,
        // while 23:30 stays today.
        if (calendar.before(new GregorianCalendar())) {
            calendar.add(Calendar.DATE, 1);
        }

        PendingIntent pendingIntent = AcastUtils.createBroadcastPendingIntent(parent,
                "com.example.acast.intent.ACTION_ALARM_SLEEP");
        String message = "Sleeping at: " + calendar.getTime();

        Activity parentActivity = parent;
        AlarmManager alarmManager = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with an equal PendingIntent replaces any earlier sleep alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        Logger.info(FeedItemPlayList.TAG, message);
        AppUtils.showLongToastText(parent, message);
    }
}
