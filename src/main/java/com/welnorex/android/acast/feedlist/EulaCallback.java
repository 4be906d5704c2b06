/*
 * Called by the accept handler after the acceptance flag has been saved.
 */
package com.welnorex.android.acast.feedlist;

public interface EulaCallback {

	void onAccepted();

}
