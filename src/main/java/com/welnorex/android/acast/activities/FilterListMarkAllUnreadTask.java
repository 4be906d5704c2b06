/*
 * Runnable form of the mark-all-unread action for a FilterList, with the list as both context and
 * last argument.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterListMarkAllUnreadTask implements Runnable {
  private FilterList list;

  FilterListMarkAllUnreadTask(FilterList list) {
    this.list = list;
  }

  /**
   * Runs confirmMarkNotCompleted (mark all unread) on the list's store and current adapter items.
   */
  public final void run() {
    AcastUtils.confirmMarkNotCompleted(list, list.store, list.adapter.items, list);
  }

}
