/*
 * Close button handler that asks MainService to stop and then finishes the startup activity held
 * by the player.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.services.main.MainService;

final class PlayerCloseClickListener implements View.OnClickListener {

    private Player player;

    PlayerCloseClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        MainService.requestStop(this.player);
        this.player.startup.finish();
    }
}
