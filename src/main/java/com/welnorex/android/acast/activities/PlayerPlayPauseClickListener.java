/*
 * Toggles playback from the player's play/pause button. It asks the bound service whether it is
 * playing, then stops or resumes. It swaps the icon to show the next action and records the new
 * state in playState.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.MainService;

final class PlayerPlayPauseClickListener implements View.OnClickListener {

    private Player player;

    PlayerPlayPauseClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        try {
            // With no bound service, the tap does nothing.
            if (this.player.mainService != null) {
                if (this.player.mainService.isPlaying()) {
                    MainService.stopPlayback(this.player);
					this.player.playPauseButton.setImageResource(R.drawable.play);
					this.player.playState.playing = false;
                } else {
                    MainService.resume(this.player);
					this.player.playPauseButton.setImageResource(R.drawable.pause);
					this.player.playState.playing = true;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(Player.TAG, e.getMessage(), e);
            AppUtils.showLongToastText(this.player, e.getMessage());
        }
    }
}
