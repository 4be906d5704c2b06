package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterListShowAllTask implements Runnable {
  private FilterList list;

  FilterListShowAllTask(FilterList list) {
    this.list = list;
  }

  public final void run() {
    // Filters the current adapter items through the service, with the flag set to true.
    AcastUtils.filterItems(list, list.service, list.adapter.items, true);
  }

}
