/*
 * Wraps one confirmMarkCompleted call so it can be posted as a Runnable. The list is both the
 * context and the last argument, and its feedStore is read when run.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

import java.util.List;

/**
 * Shows the mark-read confirmation for the items captured at construction, not the list's current
 * ones.
 */
final class DownloadQueueMarkReadTask implements Runnable {

    private DownloadQueueList list;

    private List items;

    DownloadQueueMarkReadTask(DownloadQueueList list, List items) {
        this.list = list;
        this.items = items;
    }

    @Override
    public final void run() {
        // If list.feedStore is replaced between construction and run, the newer store is used.
        AcastUtils.confirmMarkCompleted(this.list, this.list.feedStore, this.items, this.list);
    }
}
