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
    public void onStarted() {
        super.onStarted();
        parent.taskRunner.stopAutoRefresh();
        parent.taskRunner.awaitReady();
    }    

    @Override
    public void onFeedAdded(final long l) {
        super.onFeedAdded(l);
        // A newly added feed restarts auto-refresh, with 2000 ms passed as the interval.
        parent.taskRunner.startAutoRefresh(2000L);
    }
    
    @Override
    public void onFeedRenamed(long id, String title) {
        super.onFeedRenamed(id, title);
        parent.taskRunner.stopAutoRefresh();
        parent.taskRunner.awaitReady();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        parent.taskRunner.stopAutoRefresh();
        parent.taskRunner.awaitReady();
    }
    
    @Override
    public void onResumed() {
        super.onResumed();
        // The adapter gets the current service before the refresh runs.
        parent.adapter.loadPlayState(parent.service);
        parent.taskRunner.awaitReady();
    }
}
