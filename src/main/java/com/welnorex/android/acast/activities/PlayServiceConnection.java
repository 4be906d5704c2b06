/*
 * Keeps the parent's MainService reference: start clears parent.mainService, and attach stores the
 * given service before calling refreshHelper.awaitReady.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class PlayServiceConnection implements ServiceComponent {

    private FeedItemPlayList parent;

    PlayServiceConnection(FeedItemPlayList parent) {
        this.parent = parent;
    }

    @Override
    public final void start() {
        parent.mainService = null;
    }

    @Override
    public final void attach(MainService service) {
        parent.mainService = service;

        parent.refreshHelper.awaitReady();
    }
}
