package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Rewind button handler; all the work happens in MainService.nextTrack.
 */
final class PlayerRewindClickListener implements View.OnClickListener {

    private Player player;

    PlayerRewindClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.nextTrack(this.player, false);
    }
}
