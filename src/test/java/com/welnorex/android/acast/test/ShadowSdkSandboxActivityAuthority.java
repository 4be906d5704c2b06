/*
 * Shadow whose sandbox check answers false for every intent without asking the package manager, so
 * no activity start in these tests takes the sandbox path.
 */
package com.welnorex.android.acast.test;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No intent starts an SDK sandbox activity on the host: the framework's check asks the package manager for the
 * sandbox package, which Robolectric's package manager does not answer, so activities started by
 * LocalActivityManager would fail.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
