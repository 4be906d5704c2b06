/*
 * On click, rebuilds the broadcast PendingIntent for the sleep action and cancels it with
 * AlarmManager, then logs and toasts a confirmation.
 */
package com.welnorex.android.acast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;

final class SleepCancelListener implements DialogInterface.OnClickListener {

    private FeedItemPlayList parent;

    SleepCancelListener(FeedItemPlayList parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Built with the same action as in SleepTimeSetListener, so the cancel matches the alarm
        // registered there.
        PendingIntent pendingIntent = AcastUtils.createBroadcastPendingIntent(parent,
                "com.example.acast.intent.ACTION_ALARM_SLEEP");
        AlarmManager alarmManager = (AlarmManager) parent.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Shown whether or not an alarm was pending, because cancel reports no match.
        String m = "Sleep/Alarm canceled";
        Logger.info(FeedItemPlayList.TAG, m);
        AppUtils.showShortToastText(parent, m);
    }
}
