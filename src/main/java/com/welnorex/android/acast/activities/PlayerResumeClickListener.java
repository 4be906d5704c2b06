package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Prev button handler; MainService.setKeepAwake (op 45) starts playback.
 */
final class PlayerResumeClickListener implements View.OnClickListener {

    private Player player;

    PlayerResumeClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.previousTrack(this.player, false);
    }
}
