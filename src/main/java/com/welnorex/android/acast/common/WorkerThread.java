/*
 * Body of a worker's thread. It records the thread id, prepares a looper, installs a WorkerHandler
 * and marks the worker ready, then loops until the looper quits, for example through
 * LooperQuitRunnable. After that it clears the handler and calls onThreadEnd.
 */
package com.welnorex.android.acast.common;

import android.os.Looper;

final class WorkerThread extends Thread {

	final Worker worker;
	private String threadName;

	WorkerThread(Worker worker, String name, String threadName) {
		super(name);
		this.worker = worker;
		this.threadName = threadName;
	}

	@Override
	public final void run() {
		worker.threadId = android.os.Process.myTid();
		Looper.prepare();
		worker.handler = new WorkerHandler(this);
		// The handler is assigned before the worker is marked ready, so it already exists at that
		// point.
		Worker.markReady(worker);
		Looper.loop();
		// This runs only after the loop returns. Clearing the handler first means it is already
		// gone by the time onThreadEnd runs.
		worker.handler = null;
		worker.onThreadEnd();
		Logger.debug(Worker.logTag, "WorkerThread closed: " + threadName);
	}
}
