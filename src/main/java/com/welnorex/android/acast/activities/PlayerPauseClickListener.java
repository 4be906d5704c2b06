package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Pause button handler; delegates straight to MainService.rewind without checking the connection.
 */
final class PlayerPauseClickListener implements View.OnClickListener {

    private Player player;

    PlayerPauseClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.rewind(this.player, false);
    }
}
