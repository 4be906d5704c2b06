package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Re-runs the list's filter task on service events; failed, updated and added feed events and
 * the all-feeds-updated event are ignored.
 */
final class FilterPlaybackListener implements ServiceListener {
  private FilterList list;

  FilterPlaybackListener(FilterList list) {
    this.list = list;
  }

  @Override
  public final void onDownloadsFinished() {
    // Finished and failed downloads cancel any pending run before starting a new one.
    list.taskRunner.removeMessages(1000);
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onDownloadStarted(long feedId) {
    // A started download re-runs the filter and also reloads the feed list.
    list.taskRunner.awaitReady();
    list.loadFeeds();
  }

  @Override
  public final void onDownloadFailed(long feedId, String newTitle) {
    list.taskRunner.removeMessages(1000);
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onPlayingChanged(long feedId, String title, boolean isError) {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onPlayerError(String message) {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onFeedFailed(String message, String extra) {
    // nop
  }

  @Override
  public final void onDownloadQueueChanged() {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onFeedsUpdated() {
    //nop
  }

  @Override
  public final void onFeedUpdated(String error) {
    // nop
  }

  @Override
  public final void onPlaylistFinished() {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onPlaylistChanged() {
    list.taskRunner.awaitReady();
  }

  @Override
  public final void onFeedAdded(long feedId) {
    // nop
  }

}
