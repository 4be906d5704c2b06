/*
 * Queues downloads for a FilterList's current items through the list's service. Unlike
 * FeedItemListDownloadAllTask, it leaves auto-refresh alone afterwards.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterListDownloadAllTask implements Runnable {
  private FilterList list;

  FilterListDownloadAllTask(FilterList list) {
    this.list = list;
  }

  public final void run() {
    // Queues downloads of the current adapter items, completed ones included (flag true).
    AcastUtils.downloadAllItems(list, list.service, list.adapter.items, true);
  }

}
