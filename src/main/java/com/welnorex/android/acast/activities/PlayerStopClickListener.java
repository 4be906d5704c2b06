package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Stop button handler; all the state change happens in MainService.
 */
final class PlayerStopClickListener implements View.OnClickListener {

    private Player player;

    PlayerStopClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.previousTrack(this.player, false);
    }
}
