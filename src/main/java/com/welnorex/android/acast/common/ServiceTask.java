package com.welnorex.android.acast.common;

/**
 * Runs the delete listener's callback when posted.
 */
final class ServiceTask implements Runnable {
    private MultiItemDeleteListener task;

    ServiceTask(MultiItemDeleteListener task) {
        this.task = task;
    }

    @Override
	public final void run() {
        task.callback.updateViews();
    }
}
