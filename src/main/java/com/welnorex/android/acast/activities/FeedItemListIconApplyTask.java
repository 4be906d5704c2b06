/*
 * Second step of loading a FeedItemList header icon. It is built by FeedItemListIconLoadTask with
 * the pair IconCache returned, and reaches the list through that task's list field.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.feed.util.Pair;

final class FeedItemListIconApplyTask implements Runnable {

    private FeedItemListIconLoadTask task;

    private Pair result;

    FeedItemListIconApplyTask(FeedItemListIconLoadTask iconLoadTask, Pair result) {
        this.task = iconLoadTask;
        this.result = result;
    }

    @Override
    public final void run() {
        // Runs on the UI thread because it sets the header icon view from the loaded pair.
        AcastUtils.setImageFromHolder(this.task.list.header.iconView, this.result);
    }
}
