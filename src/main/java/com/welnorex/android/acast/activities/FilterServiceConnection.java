/*
 * Keeps a FilterList's service field in step with the main service lifecycle, the same way
 * FeedItemListServiceConnection does for FeedItemList. FilterListDownloadAllTask reads that field
 * when run.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class FilterServiceConnection implements ServiceComponent {
    private FilterList parent;

    FilterServiceConnection(FilterList parent) {
        this.parent = parent;
    }

    @Override
    public void start() {
        // The service reference stays null until attach delivers one.
        parent.service = null;
    }

    @Override
    public void attach(final MainService mainService) {
        parent.service = mainService;
        // awaitReady is called only after the service is set.
        parent.taskRunner.awaitReady();
    }
}
