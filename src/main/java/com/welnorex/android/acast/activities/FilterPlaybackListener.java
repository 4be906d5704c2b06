package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Re-runs the list's filter task on service events; detail messages, destroy, error and removal
 * events are ignored.
 */
final class FilterPlaybackListener implements ServiceListener {
  private FilterList list;

  FilterPlaybackListener(FilterList list) {
    this.list = list;
  }

  @Override
  public final void onStarted() {
    // Start and rename cancel any pending run before starting a new one.
    list.taskRunner.removeMessages(1000);
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onFeedAdded(long feedId) {
    // A new feed re-runs the filter and also reloads the feed list.
    list.taskRunner.awaitReady();
    list.loadFeeds();
  }

  @Override
  public final void onFeedRenamed(long feedId, String newTitle) {
    list.taskRunner.removeMessages(1000);
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onFeedChanged(long feedId, String title, boolean isError) {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onMessage(String message) {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onMessageWithDetail(String message, String extra) {
    // nop
  }

  @Override
  public final void onStopped() {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onDestroyed() {
    //nop
  }

  @Override
  public final void onError(String error) {
    // nop
  }

  @Override
  public final void onPaused() {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onResumed() {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onFeedRemoved(long feedId) {
    // nop
  }

}
