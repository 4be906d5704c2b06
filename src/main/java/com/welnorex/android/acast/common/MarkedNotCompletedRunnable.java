/*
 * MarkNotCompletedClickListener posts this after the episodes are saved.
 */
package com.welnorex.android.acast.common;

/**
 * Runnable that redraws owner.updater; reading the field at run time redraws whichever updater is
 * current then.
 */
final class MarkedNotCompletedRunnable implements Runnable {
    /** The owner. */
    private MarkNotCompletedClickListener owner;

    /** Creates the task for the given owner. */
    MarkedNotCompletedRunnable(MarkNotCompletedClickListener owner) {
        this.owner = owner;
    }

    /**
     * Redraws (updateViews) the owner's updater.
     */
    @Override
    public final void run() {
        // owner.updater must be non-null; the posting listener only posts when its updater is set.
        owner.updater.updateViews();
    }
}
