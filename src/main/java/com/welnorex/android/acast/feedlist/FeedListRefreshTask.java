package com.welnorex.android.acast.feedlist;

import java.util.List;

import com.welnorex.android.acast.common.AcastUtils;

/**
 * Asks for confirmation before deleting the given feeds, using the owner adapter's context and
 * database.
 */
final class FeedListRefreshTask implements Runnable {
    private FeedLoadTask owner;
    private List feeds;

    FeedListRefreshTask(final FeedLoadTask owner, final List feeds) {
        this.owner = owner;
        this.feeds = feeds;
    }

    @SuppressWarnings("unchecked")
	@Override
    public final void run() {
        AcastUtils.confirmDeleteCompletedFiles(owner.adapter.context, owner.adapter.database,
    			feeds, owner.extraFeed);
    }
}
