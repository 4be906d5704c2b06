/*
 * Saves one key/value pair through FeedStore.setSetting when run; failures are logged under
 * Worker.logTag.
 */
package com.welnorex.android.acast.common;

import com.welnorex.android.acast.db.FeedStore;

final class SaveSettingRunnable implements Runnable {
	private Worker worker;
	private FeedStore store;
	private String key;
	/**
	 * Passed as Object; which types are accepted is up to FeedStore.setSetting.
	 */
	private Object value;
	
	SaveSettingRunnable(
			Worker worker,
			FeedStore store, 
			String key, 
			Object value) {
		
		super();
		this.worker = worker;
		this.store = store;
		this.key = key;
		this.value = value;
	}
	
	@Override
	public final void run() {
		try {
			// Stores one setting on whichever thread runs this. A failure is only logged, so the
			// poster never learns of it.
			store.setSetting(key, value);
		}
		catch(Exception e) {
			Logger.errorWithThrowable(Worker.logTag, e.getMessage(), e);
		}
	}
}
