/*
 * Runnable that asks to delete the files of completed items in a FilterList. The list is both the
 * context and the last argument.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterListDeleteAllReadTask implements Runnable {
  private FilterList list;

  FilterListDeleteAllReadTask(FilterList list) {
    this.list = list;
  }

  public final void run() {
    // Runs confirmDeleteCompletedFiles on the list's store and current adapter items.
    AcastUtils.confirmDeleteCompletedFiles(list, list.store, list.adapter.items, list);
  }

}
