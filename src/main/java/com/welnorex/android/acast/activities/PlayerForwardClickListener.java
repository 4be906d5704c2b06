/*
 * Forward-button handler for Player. It asks MainService to fast-forward, but only when the
 * service is bound and the streaming check passes. Any exception is logged and shown as a long
 * toast, so it never reaches the click dispatcher.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.MainService;

final class PlayerForwardClickListener implements View.OnClickListener {

    /**
     * Supplies mainService, playerFlags and the context used for both the call and the toast.
     */
    private Player player;

    PlayerForwardClickListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        try {
            // Ignored until the service connection has attached.
            if (this.player.mainService != null) {
                // Seeks forward unless the episode is streamed, in which case it seeks only if
                // playerFlags.autoPlay is set.
                if (this.player.playerFlags.autoPlay || !this.player.mainService.isStreaming()) {
                    MainService.fastForward(this.player, false);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(Player.TAG, e.getMessage(), e);
            AppUtils.showLongToastText(this.player, e.getMessage());
        }
    }
}
