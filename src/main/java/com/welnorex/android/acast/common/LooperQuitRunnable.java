/*
 * Stops the looper of the thread it runs on and then calls Worker.onLooperExit for its worker. It
 * has to run on a looper thread, since myLooper is dereferenced.
 */
package com.welnorex.android.acast.common;

import android.os.Looper;

final class LooperQuitRunnable implements Runnable {

	private Worker worker;

	LooperQuitRunnable(Worker worker) {
		super();
		this.worker = worker;
	}

	@Override
	public final void run() {
		Looper.myLooper().quit();
		Worker.onLooperExit(worker);
	}
}
