package com.welnorex.android.acast.common;

/**
 * Runs the delete listener's callback when posted.
 */
final class ServiceStopTask implements Runnable {
    private SelectedItemsDeleteListener task;

    ServiceStopTask(SelectedItemsDeleteListener task) {
        this.task = task;
    }

    @Override
	public final void run() {
        task.callback.updateViews();
    }
}
