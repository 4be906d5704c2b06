/*
 * Queues downloads for every item in a FeedItemList's adapter, then uses the download queue to
 * decide whether the list keeps refreshing. It passes false where FilterListDownloadAllTask passes
 * true.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListDownloadAllTask implements Runnable {
    private FeedItemList parent;

    FeedItemListDownloadAllTask(FeedItemList parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        AcastUtils.downloadAllItems(parent, parent.service, parent.adapter.items, false);
        // The interval is reset while the adapter reports the service active. Otherwise
        // auto-refresh stops.
        if (parent.adapter.loadDownloadQueue(parent.service)) {
            parent.taskRunner.resetInterval();
        } else {
            parent.taskRunner.stopAutoRefresh();
        }
        // refreshLater runs in both branches.
        parent.taskRunner.refreshLater();
    }
}
