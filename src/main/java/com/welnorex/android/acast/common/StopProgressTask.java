/*
 * UI-thread runnable that lets the updater refresh its views first and then hides the worker's
 * progress indicator.
 */
package com.welnorex.android.acast.common;

final class StopProgressTask implements Runnable {
    private ProgressWorker worker;

    StopProgressTask(ProgressWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.updater.updateViews();
        worker.hideProgress();
    }
}
