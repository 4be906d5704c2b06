package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Only feed changes matter to the alarm screen; all other service events are ignored.
 */
final class AlarmPlaybackListener implements ServiceListener {

    private Alarm alarm;

    AlarmPlaybackListener(Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onFeedAdded(long feedId) {
    }

    @Override
    public final void onFeedRenamed(long feedId, String name) {
    }

    @Override
    public final void onFeedChanged(long feedId, String description, boolean complete) {
        // Reloads the episode by feedId, then updates the helper so it sees the new item.
        this.alarm.feedItem = this.alarm.feedStore.getFeedItem(feedId);
        this.alarm.taskRunner.awaitReady();
    }

    @Override
    public final void onMessage(String message) {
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
    }

    @Override
    public final void onResumed() {
    }

    @Override
    public final void onDestroyed() {
    }
}
