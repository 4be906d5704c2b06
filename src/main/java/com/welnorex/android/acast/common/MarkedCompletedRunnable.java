/*
 * MarkCompletedClickListener posts this to redraw its updater's views after episodes are marked
 * completed.
 */
package com.welnorex.android.acast.common;

final class MarkedCompletedRunnable implements Runnable {
	
	/**
	 * Source of the updater, read when run.
	 */
	private MarkCompletedClickListener loader; 
	
	MarkedCompletedRunnable(MarkCompletedClickListener loader) {
		super();
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		// loader and its updater must be non-null by the time this runs. The update happens on
		// whichever thread runs it.
		loader.updater.updateViews();
	}
}
