package com.welnorex.android.acast.common;

/**
 * Runnable that starts owner.updater; reading the field at run time starts whichever updater is
 * current then.
 */
final class DeferredStartTask implements Runnable {
    /** The owner. */
    private ClearSelectionClickListener owner;

    /** Creates the task for the given owner. */
    DeferredStartTask(ClearSelectionClickListener owner) {
        this.owner = owner;
    }

    /**
     * Redraws (updateViews) the owner's updater.
     */
    @Override
    public final void run() {
        owner.updater.updateViews();
    }
}
