package com.welnorex.android.acast.activities;

/**
 * Mutable flags shared between the player's listeners; both start false.
 */
final class FlagHolder {

	boolean checked;
	boolean enabled;

	FlagHolder() {
	}
}
