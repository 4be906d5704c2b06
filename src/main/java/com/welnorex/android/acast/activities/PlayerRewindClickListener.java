package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

/**
 * Rewind button handler; delegates straight to MainService.rewind (op 43, a seek back) without checking the connection.
 */
final class PlayerRewindClickListener implements View.OnClickListener {

    private Player player;

    PlayerRewindClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.rewind(this.player, false);
    }
}
