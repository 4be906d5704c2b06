package com.welnorex.android.acast.feedlist;

final class ListUpdateTask implements Runnable {
    private LoadExtensionTask owner;

    ListUpdateTask(final LoadExtensionTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FeedRowAdapter.setInfoText(owner.feed.counts, owner.holder);
    }
}
