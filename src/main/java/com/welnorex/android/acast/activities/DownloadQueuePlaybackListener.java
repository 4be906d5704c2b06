/*
 * Connects the download queue screen to MainService events. Four download callbacks each call
 * awaitReady on the list's taskRunner, and the other eight callbacks are empty.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Refreshes the queue when a download starts, fails or finishes and when the download queue
 * changes; other events, including playing changes and added feeds, are ignored.
 */
final class DownloadQueuePlaybackListener implements ServiceListener {

    /**
     * The list whose taskRunner each download event calls.
     */
    private DownloadQueueList list;

    DownloadQueuePlaybackListener(DownloadQueueList downloadQueueList) {
        this.list = downloadQueueList;
    }

    @Override
    public final void onDownloadsFinished() {
        this.list.taskRunner.awaitReady();
    }

    /**
     * The feed id is unused, so every download start triggers the same call.
     */
    @Override
    public final void onDownloadStarted(long feedId) {
        this.list.taskRunner.awaitReady();
    }

    /**
     * The feed id and name are unused, so any failed download leads to the same call.
     */
    @Override
    public final void onDownloadFailed(long feedId, String name) {
        this.list.taskRunner.awaitReady();
    }

    @Override
    public final void onPlayingChanged(long feedId, String description, boolean complete) {
    }

    @Override
    public final void onPlayerError(String message) {
    }

    @Override
    public final void onFeedFailed(String message, String messageDetail) {
    }

    @Override
    public final void onDownloadQueueChanged() {
        this.list.taskRunner.awaitReady();
    }

    @Override
    public final void onFeedAdded(long feedId) {
    }

    @Override
    public final void onFeedUpdated(String message) {
    }

    @Override
    public final void onPlaylistFinished() {
    }

    @Override
    public final void onPlaylistChanged() {
    }

    @Override
    public final void onFeedsUpdated() {
    }
}
