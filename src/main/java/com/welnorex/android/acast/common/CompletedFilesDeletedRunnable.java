/*
 * CompletedFilesDeleteListener posts this to refresh its callback's views; the callback is read
 * when the runnable runs.
 */
package com.welnorex.android.acast.common;

/**
 * Runs the delete listener's callback when posted.
 */
final class CompletedFilesDeletedRunnable implements Runnable {
    private CompletedFilesDeleteListener task;

    CompletedFilesDeletedRunnable(CompletedFilesDeleteListener task) {
        this.task = task;
    }

    @Override
	public final void run() {
        task.callback.updateViews();
    }
}
