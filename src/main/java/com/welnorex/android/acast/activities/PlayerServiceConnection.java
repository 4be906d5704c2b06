/*
 * Tracks Player's binding to MainService. start clears mainService. attach stores the service,
 * lets the player resume playback if that was requested, and then calls the progress ticker's
 * awaitReady.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class PlayerServiceConnection implements ServiceComponent {

    private Player player;

    PlayerServiceConnection(Player player) {
        this.player = player;
    }

    @Override
    public final void start() {
        this.player.mainService = null;
    }

    @Override
    public final void attach(MainService service) {
        this.player.mainService = service;
        // Must come after the assignment above, so the resume logic sees the bound service.
        this.player.resumePlaybackIfRequested();
        this.player.progressTicker.awaitReady();
    }
}
