/*
 * Runnable posted to the UI thread that turns on the activity's indeterminate progress indicator,
 * unless the worker has been terminated by the time it runs.
 */
package com.welnorex.android.acast.common;

final class StartProgressTask implements Runnable {
    private ProgressWorker worker;

    StartProgressTask(ProgressWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        if (worker.isTerminated()) return;
        worker.activity.setProgressBarIndeterminateVisibility(true);
    }
}
