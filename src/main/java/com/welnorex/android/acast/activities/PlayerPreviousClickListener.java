/*
 * Previous-button handler for Player. Each click calls MainService.previousTrack with the player
 * and false, without checking whether the service is bound.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Prev button handler; all the work happens in MainService.previousTrack (op 45).
 */
final class PlayerPreviousClickListener implements View.OnClickListener {

    private Player player;

    PlayerPreviousClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.previousTrack(this.player, false);
    }
}
