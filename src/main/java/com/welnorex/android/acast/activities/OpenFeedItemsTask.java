/*
 * Opens the item list of the feed chosen in the feed-add screen. The feed id is passed as the
 * "feedid" extra, and the activity is started through the startup helper.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;

final class OpenFeedItemsTask implements Runnable {
  private OpenAddedFeedClickListener parent;

  OpenFeedItemsTask(OpenAddedFeedClickListener parent) {
    this.parent = parent;
  }

  public final void run() {
    Intent feedItems = new Intent(parent.owner.feedAdd, FeedItemList.class);
    feedItems.putExtra("feedid", parent.feedId);
    com.welnorex.android.acast.common.AcastUtils.startActivityWithStartup(parent.owner.feedAdd, feedItems);
  }

}
