/*
 * Commits the sort mode held in the shared selection, in descending order, and then re-runs the
 * filter task and schedules a refresh.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class SortDescendingListener implements DialogInterface.OnClickListener {
  private FilterList list;
  private AtomicInteger selection;

  SortDescendingListener(FilterList list, AtomicInteger selection) {
    this.list = list;
    this.selection = selection;
  }

  public final void onClick(DialogInterface dialog, int which) {
    list.filterState.sortMode = selection.get();
    // Only sort mode 7 resets the adapter first.
    if (list.filterState.sortMode == 7) {
      list.adapter.reset();
    }
    list.filterState.sortDescending = true;
    list.taskRunner.awaitReady();
    list.scheduleRefresh();
  }

}
