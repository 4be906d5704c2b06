package com.welnorex.android.acast.activities;

/**
 * StartupActivity's settings RESUMEWITHMEDIABUTTON_key and HIDETABS_key; both start false.
 */
final class FlagHolder {

	boolean resumeWithMediaButton;
	boolean hideTabs;

	FlagHolder() {
	}
}
