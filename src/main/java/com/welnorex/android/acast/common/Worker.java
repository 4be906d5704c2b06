package com.welnorex.android.acast.common;

import android.os.Handler;
import android.os.Message;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.podcast.HttpUtils;

/**
 * Runs messages and runnables on its own handler thread, which is started in the constructor.
 */
public class Worker {
    /**
     * Runs each message on its own handler thread. Every send blocks the caller until that thread
     * has set up its handler.
     */
    static final String logTag = Worker.class.getSimpleName();

    /**
     * Set by the worker thread once its handler is ready
     */
    boolean ready = false;
    private boolean terminated = false;
    Handler handler;
    Thread thread;
    int threadId = -1;
    private boolean removePrevious = false;
    private String name;

    /**
     * Create worker with an updateable thread
     *
     * @param name           Name of worker
     * @param removePrevious If true, a processing message is removed if message is re-sent
     */
    public Worker(String name, boolean removePrevious) {
        Logger.debug(logTag, "WorkerThread created: " + name);
        this.name = name;
        this.removePrevious = removePrevious;
        // The thread assigns handler and sets ready, so handler is null until then.
        this.thread = new WorkerThread(this, logTag + ": " + name, name);
        this.thread.start();
    }

    /**
     * Polls every 100 ms, even when terminated. It returns false after termination so later sends
     * are dropped.
     */
    private boolean awaitReady() {
        while (!ready) {
            HttpUtils.sleepQuietly(100L);
        }
        if (terminated) {
            Logger.debug(logTag, "WorkerThread terminating: " + name);
        }
        return !terminated;
    }

    /**
     * Called by the worker thread once its handler is set
     */
    static void markReady(Worker worker) {
        worker.ready = true;
    }

    /**
     * Called on the worker thread after its looper was told to quit
     */
    static void onLooperExit(Worker worker) {
        worker.terminated = true;
    }

    /**
     * Hook run on the worker thread after its looper has quit; empty by default
     */
    protected void onThreadEnd() {
    }

    protected void handleMessage(int nextMessage) {
    }

    /**
     * @param message    The message to send
     * @param msDuration The duration to wait
     */
    public final void sendDelayed(final int message, long msDuration) {
        if (!awaitReady()) return;
        // beforeMessage runs on the caller's thread, before the message is queued.
        beforeMessage(message);
        if (removePrevious) {
            // With removePrevious, pending copies of the same id are dropped so only the latest
            // stays queued.
            handler.removeMessages(message);
        }
        handler.sendEmptyMessageDelayed(message, msDuration);
    }

    protected void handleMessageData(int nextMessage, Object altObject) {
    }

    /**
     * Runs the runnable in the worker thread
     *
     * @param runnable
     */
    public final void post(Runnable runnable) {
        if (!awaitReady()) return;
        handler.post(runnable);
    }

    public final void postSetting(String key, Object value,
                                       FeedStore store) {

        post(new SaveSettingRunnable(this, store, key, value));
    }

    /**
     * Called before a message is sent. Subclass this to
     * be notified of message events
     *
     * @param nextMessage
     */
    protected void beforeMessage(int nextMessage) {
    }

    /**
     * @param message The message to send
     * @param data    The data object to send
     */
    public final void sendWithData(int message, Object data) {
        if (!awaitReady()) return;
        beforeMessage(message);
        if (removePrevious) {
            handler.removeMessages(message);
        }
        // The data object travels as the Message's obj field.
        Message msg = handler.obtainMessage(message, data);
        handler.sendMessage(msg);
    }

    /**
     * Hook for subclasses, called with a message id; empty by default
     *
     * @param theMessage
     */
    protected void afterMessage(int theMessage) {
    }

    /**
     * @param message to send to runnable handler
     */
    public final void sendMessage(int message) {
        if (!awaitReady()) return;
        beforeMessage(message);
        if (removePrevious) {
            handler.removeMessages(message);
        }
        handler.sendEmptyMessage(message);
    }

    public final void removeMessages(int message) {
        if (!awaitReady()) {
            return;
        }
        handler.removeMessages(message);
    }

    /**
     * Marks the worker terminated and quits the handler thread after 5 seconds
     */
    public void terminate() {
        this.terminated = true;
        // Before the handler exists there is nothing to quit, so only the flag is set.
        if (handler != null) {
            handler.postDelayed(new LooperQuitRunnable(this), 5000L);
        }
    }

    /**
     * @return True if thread has already been terminated
     */
    public final boolean isTerminated() {
        return terminated;
    }
}
