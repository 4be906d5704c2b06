/*
 * Runs on a worker's looper thread and passes each message to three worker hooks in order:
 * handleMessage with what, handleMessageData with what and obj, and afterMessage with what. Each
 * hook has its own try, so one that throws is logged and the next still runs.
 */
package com.welnorex.android.acast.common;

import android.os.Handler;
import android.os.Message;

final class WorkerHandler extends Handler {

	private WorkerThread worker;
	
	WorkerHandler(WorkerThread worker) {
		super();
		this.worker = worker;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		try {
			worker.worker.handleMessage(msg.what);
		}
		catch (Throwable t) {
			Logger.errorWithThrowable(Worker.logTag, t.getMessage(), t);
		}

		try {
			worker.worker.handleMessageData(msg.what, msg.obj);
		}
		catch (Throwable t) {
			Logger.errorWithThrowable(Worker.logTag, t.getMessage(), t);
		}
		
		try {
			worker.worker.afterMessage(msg.what);
		}
		catch (Throwable t) {
			Logger.errorWithThrowable(Worker.logTag, t.getMessage(), t);
		}
	}
}
