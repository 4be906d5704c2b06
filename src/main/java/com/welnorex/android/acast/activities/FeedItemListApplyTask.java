package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.feed.util.Pair;

final class FeedItemListApplyTask implements Runnable {

    private FeedItemListLoadTask task;

    private Pair result;

    FeedItemListApplyTask(FeedItemListLoadTask feedItemListLoadTask, Pair result) {
        this.task = feedItemListLoadTask;
        this.result = result;
    }

    @Override
    public final void run() {
        // Runs on the UI thread because it sets the header icon view from the loaded pair.
        AcastUtils.setImageFromHolder(this.task.list.header.iconView, this.result);
    }
}
