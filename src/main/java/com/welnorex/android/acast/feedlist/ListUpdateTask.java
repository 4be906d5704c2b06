package com.welnorex.android.acast.feedlist;

final class ListUpdateTask implements Runnable {
    private LoadExtensionTask owner;

    ListUpdateTask(final LoadExtensionTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A row recycled for another feed while the counts loaded keeps that feed's counts.
        if (owner.holder != null && owner.holder.feed == owner.feed)
            FeedRowAdapter.setInfoText(owner.feed.counts, owner.holder);
    }
}
