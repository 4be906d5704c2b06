package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Only playing changes matter to the alarm screen; all other service events are ignored.
 */
final class AlarmPlaybackListener implements ServiceListener {

    private Alarm alarm;

    AlarmPlaybackListener(Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public final void onDownloadsFinished() {
    }

    @Override
    public final void onDownloadStarted(long feedId) {
    }

    @Override
    public final void onDownloadFailed(long feedId, String name) {
    }

    @Override
    public final void onPlayingChanged(long feedId, String description, boolean complete) {
        // Reloads the episode by its id (feedId), then updates the helper so it sees the new item.
        this.alarm.feedItem = this.alarm.feedStore.getFeedItem(feedId);
        this.alarm.taskRunner.awaitReady();
    }

    @Override
    public final void onPlayerError(String message) {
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
    }

    @Override
    public final void onPlaylistChanged() {
    }

    @Override
    public final void onFeedsUpdated() {
    }
}
