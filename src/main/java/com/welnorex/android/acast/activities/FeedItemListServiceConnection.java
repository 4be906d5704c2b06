/*
 * Ties a FeedItemList to the main service. start clears the list's service field, and attach
 * stores the delivered service and then calls the task runner's awaitReady.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class FeedItemListServiceConnection implements ServiceComponent {
    private FeedItemList parent;

    FeedItemListServiceConnection(FeedItemList parent) {
        this.parent = parent;
    }

    @Override
    public void start() {
        // The service reference stays null until attach delivers one.
        parent.service = null;
    }

    @Override
    public void attach(final MainService mainService) {
        // FeedItemListDownloadAllTask and the play-state reload read this field later.
        parent.service = mainService;
        // awaitReady is called only after the service is set, so it sees a non-null service.
        parent.taskRunner.awaitReady();
    }
}
