package com.welnorex.android.acast.common;

final class RefreshRunnable implements Runnable {
	
	private SelectAllClickListener loader; 
	
	RefreshRunnable(SelectAllClickListener loader) {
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
