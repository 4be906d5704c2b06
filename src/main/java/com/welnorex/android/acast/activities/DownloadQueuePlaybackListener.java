package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Refreshes the queue when the service starts or stops and when feeds are added or renamed; other
 * events, including feed changes and removals, are ignored.
 */
final class DownloadQueuePlaybackListener implements ServiceListener {

    private DownloadQueueList list;

    DownloadQueuePlaybackListener(DownloadQueueList downloadQueueList) {
        this.list = downloadQueueList;
    }

    @Override
    public final void onStarted() {
        this.list.taskRunner.awaitReady();
    }

    @Override
    public final void onFeedAdded(long feedId) {
        this.list.taskRunner.awaitReady();
    }

    @Override
    public final void onFeedRenamed(long feedId, String name) {
        this.list.taskRunner.awaitReady();
    }

    @Override
    public final void onFeedChanged(long feedId, String description, boolean complete) {
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onMessageWithDetail(String message, String messageDetail) {
    }

    @Override
    public final void onStopped() {
        this.list.taskRunner.awaitReady();
    }

    @Override
    public final void onFeedRemoved(long feedId) {
    }

    @Override
    public final void onError(String message) {
    }

    @Override
    public final void onPaused() {
    }

    @Override
    public final void onResumed() {
    }

    @Override
    public final void onDestroyed() {
    }
}
