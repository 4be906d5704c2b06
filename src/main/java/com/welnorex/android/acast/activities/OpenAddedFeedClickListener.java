/*
 * Dialog button handler that, once a feed has been added, schedules an OpenFeedItemsTask on the
 * feedAdd activity's UI thread. The task receives this listener, so it can read owner and feedId.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class OpenAddedFeedClickListener implements DialogInterface.OnClickListener {
  final FeedAddServiceEventListener owner;
  /**
   * Id of the added feed; it is final, so the posted task sees the value fixed at construction.
   */
  final long feedId;

  OpenAddedFeedClickListener(FeedAddServiceEventListener owner, long feedId) {
    this.owner = owner;
    this.feedId = feedId;
  }

  /**
   * Posts the feed-items navigation onto the feedAdd UI thread; the pressed button is ignored.
   */
  public final void onClick(DialogInterface dialog, int which) {
    owner.feedAdd.runOnUiThread(new OpenFeedItemsTask(this));
  }

}
