package com.welnorex.android.acast.feedlist;

import java.util.List;

import com.welnorex.android.acast.common.AcastUtils;

/**
 * Asks for confirmation before deleting the files of the given episodes, using the owner
 * adapter's context and database.
 */
final class FeedListRefreshTask implements Runnable {
    private FeedLoadTask owner;
    private List items;

    FeedListRefreshTask(final FeedLoadTask owner, final List items) {
        this.owner = owner;
        this.items = items;
    }

    @SuppressWarnings("unchecked")
	@Override
    public final void run() {
        AcastUtils.confirmDeleteCompletedFiles(owner.adapter.context, owner.adapter.database,
    			items, owner.selection);
    }
}
