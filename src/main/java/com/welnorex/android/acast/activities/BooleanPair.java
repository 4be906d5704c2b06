package com.welnorex.android.acast.activities;

/**
 * Two independent flags, both false until set.
 */
final class BooleanPair
{
	public boolean enabled;
	public boolean visible;

	BooleanPair() { }
}
