package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Next button handler; all the work happens in MainService.setAutoUpdate (op 44, which pauses).
 */
final class PlayerPauseClickListener implements View.OnClickListener {

    private Player player;

    PlayerPauseClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.nextTrack(this.player, false);
    }
}
