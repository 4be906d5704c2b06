/*
 * Binder handed to bound clients so they can reach the running service through getService.
 */
package com.welnorex.android.acast.services.main;

import android.os.Binder;

public final class ServiceBinder extends Binder {

	private MainService service;

	public ServiceBinder(MainService svc) {
		this.service = svc;
	}

	public final MainService getService() {
		return this.service;
	}
}
