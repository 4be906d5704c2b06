/*
 * Handles dragging the player's seek bar. The player's seeking flag is true while a drag is in
 * progress. On release the new position is sent to MainService, or, for a stream without autoPlay,
 * the bar is reset to the service's current position.
 */
package com.welnorex.android.acast.activities;

import android.widget.SeekBar;

import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.MainService;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private Player player;

    PlayerSeekBarListener(Player player) {
        this.player = player;
    }

    /**
     * Progress changes during a drag are not acted on; only the release counts.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.player.seeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (this.player.mainService != null) {
                // Seeking not allowed: snap the bar back to the service's value
                if (!this.player.playerFlags.autoPlay && this.player.mainService.isStreaming()) {
					seekBar.setProgress(this.player.mainService.getPosition());
                } else {
                    MainService.setPosition(this.player, seekBar.getProgress());
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(Player.TAG, e.getMessage(), e);
            AppUtils.showLongToastText(this.player, e.getMessage());
        }
        // Cleared outside the try, so the flag is reset even when a service call throws.
        this.player.seeking = false;
    }
}
