package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

import java.util.List;

/**
 * Shows the download confirmation for the items captured at construction, not the list's current
 * ones.
 */
final class DownloadQueueRefreshTask implements Runnable {

    private DownloadQueueList list;

    private List items;

    DownloadQueueRefreshTask(DownloadQueueList list, List items) {
        this.list = list;
        this.items = items;
    }

    @Override
    public final void run() {
        AcastUtils.confirmMarkCompleted(this.list, this.list.downloadManager, this.items, this.list);
    }
}
