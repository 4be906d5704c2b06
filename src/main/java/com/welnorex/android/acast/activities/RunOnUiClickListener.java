package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class RunOnUiClickListener implements DialogInterface.OnClickListener {
  final FeedAddServiceListener2 owner;
  final long feedId;

  RunOnUiClickListener(FeedAddServiceListener2 owner, long feedId) {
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
