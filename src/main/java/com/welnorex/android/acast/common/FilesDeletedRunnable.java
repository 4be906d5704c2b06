/*
 * Refreshes MultiItemDeleteListener's callback views; the callback is read when run, not when
 * built.
 */
package com.welnorex.android.acast.common;

/**
 * Runs the delete listener's callback when posted.
 */
final class FilesDeletedRunnable implements Runnable {
    private MultiItemDeleteListener task;

    FilesDeletedRunnable(MultiItemDeleteListener task) {
        this.task = task;
    }

    @Override
	public final void run() {
        task.callback.updateViews();
    }
}
