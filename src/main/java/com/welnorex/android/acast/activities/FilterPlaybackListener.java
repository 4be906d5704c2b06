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
    list.taskRunner.cancel();
    list.taskRunner.execute();
  }

  @Override
  public final void onFeedAdded(long feedId) {
    // A new feed re-runs the filter and also reloads the feed list.
    list.taskRunner.execute();
    list.taskRunner.reloadFeeds();
  }

  @Override
  public final void onFeedRenamed(long feedId, String newTitle) {
    list.taskRunner.cancel();
    list.taskRunner.execute();
  }

  @Override
  public final void onFeedChanged(long feedId, String title, boolean isError) {
    list.taskRunner.execute();
  }

  @Override
  public final void onMessage(String message) {
    list.taskRunner.execute();
  }

  @Override
  public final void onMessageWithDetail(String message, String extra) {
    // nop
  }

  @Override
  public final void onStopped() {
    list.taskRunner.execute();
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
    list.taskRunner.execute();
  }

  @Override
  public final void onResumed() {
    list.taskRunner.execute();
  }

  @Override
  public final void onFeedRemoved(long feedId) {
    // nop
  }

}
