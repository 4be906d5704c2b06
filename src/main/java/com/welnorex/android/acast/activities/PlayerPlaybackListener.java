package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Refreshes the progress ticker on feed changes, messages, pause and resume; every other service
 * event is ignored.
 */
final class PlayerPlaybackListener implements ServiceListener {

    private Player player;

    PlayerPlaybackListener(Player player) {
        this.player = player;
    }

    /**
     * The empty callbacks exist only to satisfy ServiceListener.
     */
    @Override
    public final void onStarted() {
    }

    @Override
    public final void onFeedAdded(long feedId) {
    }

    @Override
    public final void onFeedRenamed(long feedId, String name) {
    }

    /**
     * The description and completion flag are unused; only the refresh matters here.
     */
    @Override
    public final void onFeedChanged(long feedId, String description, boolean complete) {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onMessage(String message) {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onMessageWithDetail(String message, String messageDetail) {
    }

    @Override
    public final void onStopped() {
    }

    @Override
    public final void onFeedRemoved(long feedId) {
    }

    @Override
    public final void onError(String message) {
    }

    @Override
    public final void onPaused() {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onResumed() {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onDestroyed() {
    }
}
