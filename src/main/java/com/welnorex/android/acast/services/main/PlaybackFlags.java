/*
 * Holds four package-private boolean playback flags and has no behaviour of its own.
 */
package com.welnorex.android.acast.services.main;

final class PlaybackFlags {
	boolean active;
	boolean pending;
	boolean enabled;
	boolean ready;
}
