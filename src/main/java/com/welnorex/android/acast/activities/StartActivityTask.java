/*
 * Starts the prepared feed item list intent from the owner's host activity, through the startup
 * helper.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;

import com.welnorex.android.acast.common.AcastUtils;

final class StartActivityTask implements Runnable {
  private FeedItemFetchRunnable owner;
  private Intent feedItemList;

  StartActivityTask(FeedItemFetchRunnable owner, Intent feedItemList) {
    this.owner = owner;
    this.feedItemList = feedItemList;
  }

  public final void run() {
    AcastUtils.startActivityWithStartup(owner.host.activity, feedItemList);
  }

}
