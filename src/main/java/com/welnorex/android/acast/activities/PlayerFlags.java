/*
 * Mutable flags held by Player; PlayerForwardClickListener reads autoPlay.
 */
package com.welnorex.android.acast.activities;

/**
 * Two independent flags, both false until set.
 */
final class PlayerFlags
{
	public boolean autoPlay;
	public boolean visible;

	PlayerFlags() { }
}
