package com.welnorex.android.acast.common;

import android.app.Activity;

import com.welnorex.android.acast.list.SelectionListener;

/**
 * Worker that shows the activity's indeterminate progress indicator while a ready
 * message (1000) is pending and refreshes its updater on refresh messages (1001),
 * optionally repeating them at a fixed interval.
 */
public class ProgressWorker extends Worker {

    SelectionListener updater;

    private boolean autoRefresh = false;

    private long interval = 2000;

    Activity activity;

    /**
     * Create worker with an updateable thread
     *
     * @param name           Name of worker
     * @param activity       The activity whose progress indicator is shown
     * @param updater        The listener to update
     * @param removePrevious If true, a processing message is removed if message is re-sent
     */
    public ProgressWorker(String name, Activity activity, SelectionListener updater, boolean removePrevious) {
        super(name, removePrevious);
        this.updater = updater;
        this.activity = activity;
    }

    /**
     * Handles a ready or refresh message on the worker thread
     */
    @Override
    public void handleMessage(int what) {
        // A terminated worker ignores messages and leaves the progress indicator as it is.
        if (isTerminated()) {
            Logger.info(logTag, "worker is terminating!");
            return;
        }
        // Ready (1000) enables the updater and refresh (1001) disables it. If the updater
        // declines, progress is hidden and no refresh runs.
        if (what == 1000) {
            if (!updater.loadState(true)) {
                hideProgress();
                return;
            }
        } else if (what == 1001) {
            if (!updater.loadState(false)) {
                hideProgress();
                return;
            }
        }

        // Refresh and hiding must touch views, so they are posted to the UI thread.
        activity.runOnUiThread(new StopProgressTask(this));

    }

    /**
     * Start autoupdates
     */
    public final void startAutoRefresh(long interval) {
        // The first repeat fires after one interval, not at once.
        this.interval = interval;
        autoRefresh = true;
        sendDelayed(1001, interval);
    }

    /**
     * Sends a ready message; blocks until the worker is ready or terminated
     */
    public final void awaitReady() {
        sendMessage(1000);
    }

    @Override
    protected final void beforeMessage(int what) {
        if (isTerminated()) return;
        // The indicator is shown before the ready message is queued, and only for ready messages.
        if (what == 1000) {
            activity.runOnUiThread(new StartProgressTask(this));
        }
    }

    /**
     * Sends a refresh message as soon as possible
     */
    public final void refreshLater() {
        sendMessage(1001);
    }

    @Override
    protected final void afterMessage(int what) {
        // Pending refreshes are cleared before rescheduling so only one repeat is ever queued.
        if (what == 1001 && autoRefresh) {
            removeMessages(1001);
            if (!isTerminated()) {
                sendDelayed(1001, interval);
            }
        }
    }

    /**
     * Stops any current and future calls to the updateer
     */
    public final void stopAutoRefresh() {
        // The flag is cleared first so afterMessage does not schedule another refresh.
        autoRefresh = false;
        removeMessages(1001);
    }

    /**
     * Restarts the autoupdate with the default interval
     */
    public final void resetInterval() {
        // 2000 ms matches the field's initial interval.
        interval = 2000;
        autoRefresh = true;
        this.sendDelayed(1001, interval);
    }

    public synchronized final void hideProgress() {
        // Also called on the worker thread, so the view change is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    @Override
    public final void terminate() {
        // Progress is hidden before the worker is marked terminated.
        hideProgress();
        super.terminate();
    }
}
