/*
 * Marks the application as initialized once the user accepts the EULA, so later initialize calls
 * skip the startup steps.
 */
package com.welnorex.android.acast.application;

import com.welnorex.android.acast.feedlist.EulaCallback;

final class EulaAcceptListener implements EulaCallback {
	private ACastApplication application;
	
	EulaAcceptListener(final ACastApplication parentApplication) {
		application = parentApplication;
	}
	
	@Override
	public final void onAccepted() {
		application.initialized = true;
	}

}
