package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterListRefreshTask2 implements Runnable {
  private FilterList list;

  FilterListRefreshTask2(FilterList list) {
    this.list = list;
  }

  /**
   * Runs confirmMarkNotCompleted on the list's store and current adapter items.
   */
  public final void run() {
    AcastUtils.confirmMarkNotCompleted(list, list.store, list.adapter.items, list);
  }

}
