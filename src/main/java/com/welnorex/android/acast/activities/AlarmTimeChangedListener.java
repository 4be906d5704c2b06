package com.welnorex.android.acast.activities;

import android.widget.TimePicker;

final class AlarmTimeChangedListener implements TimePicker.OnTimeChangedListener {

    private SleepTimeSetListener owner;

    AlarmTimeChangedListener(SleepTimeSetListener sleepTimeSetListener) {
        this.owner = sleepTimeSetListener;
    }

    /**
     * Stores each picker change on the playlist (sleepHour, sleepMinute); the picker gives hour as 0 to 23.
     */
    @Override
    public final void onTimeChanged(TimePicker view, int hour, int minute) {
        this.owner.parent.sleepHour = hour;
        this.owner.parent.sleepMinute = minute;
    }
}
