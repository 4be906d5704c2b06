/*
 * Tracks the bound service on the controller. start clears it, and attach stores it and then wakes
 * the updater so waiting work can use it.
 */
package com.welnorex.android.acast.feedlist;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class ServiceConnectionListener implements ServiceComponent {
	private FeedListController adapter;

	ServiceConnectionListener(FeedListController adapter) {
		this.adapter = adapter;
	}

	@Override
	public void start() {
		adapter.service = null;
	}

	@Override
	public void attach(MainService service) {
		adapter.service = service;
		adapter.updater.awaitReady();
	}
}
