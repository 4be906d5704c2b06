package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Refreshes the progress ticker on playing changes, player errors and a finished or changed
 * playlist; every other service event is ignored.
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
    public final void onDownloadsFinished() {
    }

    @Override
    public final void onDownloadStarted(long feedId) {
    }

    @Override
    public final void onDownloadFailed(long feedId, String name) {
    }

    /**
     * The title and playing flag are unused; only the refresh matters here.
     */
    @Override
    public final void onPlayingChanged(long feedId, String description, boolean complete) {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onPlayerError(String message) {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onFeedFailed(String message, String messageDetail) {
    }

    @Override
    public final void onDownloadQueueChanged() {
    }

    @Override
    public final void onFeedAdded(long feedId) {
    }

    @Override
    public final void onFeedUpdated(String message) {
    }

    @Override
    public final void onPlaylistFinished() {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onPlaylistChanged() {
        this.player.progressTicker.awaitReady();
    }

    @Override
    public final void onFeedsUpdated() {
    }
}
