/*
 * Next-button handler for Player. Every click goes to MainService.nextTrack, with the player as
 * context and a fixed false flag.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Next button handler; all the work happens in MainService.nextTrack (op 44).
 */
final class PlayerNextClickListener implements View.OnClickListener {

    private Player player;

    PlayerNextClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.nextTrack(this.player, false);
    }
}
