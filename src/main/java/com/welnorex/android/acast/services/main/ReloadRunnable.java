package com.welnorex.android.acast.services.main;

/**
 * Plays the alarm on the engine when run.
 */
final class ReloadRunnable implements Runnable {

	private PlaybackController playback;

	ReloadRunnable(PlaybackController playback) {
		this.playback = playback;
	}

	@Override
	public final void run() {
		this.playback.engine.playAlarm();
	}

}
