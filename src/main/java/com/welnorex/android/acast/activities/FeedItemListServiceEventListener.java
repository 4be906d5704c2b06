/*
 * Adds refresh control for a FeedItemList on top of ServiceCallbacks. A started download switches
 * to periodic refresh. Finished, failed or queue-change events stop it and call awaitReady, and a
 * playlist change reloads play state before awaitReady. The progress worker is only passed to the
 * base class.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.services.main.ServiceCallbacks;

/**
 * Each callback runs the base handling first, then adjusts the list's auto-refresh.
 */
final class FeedItemListServiceEventListener extends ServiceCallbacks {
    private FeedItemList parent;

    FeedItemListServiceEventListener(FeedItemList parent, ProgressWorker progress) {
        super(progress);
        this.parent = parent;
    }

    @Override
    public void onDownloadsFinished() {
        super.onDownloadsFinished();
        parent.taskRunner.stopAutoRefresh();
        parent.taskRunner.awaitReady();
    }    

    @Override
    public void onDownloadStarted(final long l) {
        super.onDownloadStarted(l);
        // A started download restarts auto-refresh, with 2000 ms passed as the interval.
        parent.taskRunner.startAutoRefresh(2000L);
    }
    
    @Override
    public void onDownloadFailed(long id, String title) {
        super.onDownloadFailed(id, title);
        parent.taskRunner.stopAutoRefresh();
        parent.taskRunner.awaitReady();
    }

    @Override
    public void onDownloadQueueChanged() {
        super.onDownloadQueueChanged();
        parent.taskRunner.stopAutoRefresh();
        parent.taskRunner.awaitReady();
    }
    
    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // The adapter gets the current service before the refresh runs.
        parent.adapter.loadPlayState(parent.service);
        parent.taskRunner.awaitReady();
    }
}
