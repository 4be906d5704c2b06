package com.welnorex.android.acast.services.main;

/**
 * Reloads the engine's saved playback state when run.
 */
final class ReloadRunnable implements Runnable {

	private PlaybackController playback;

	ReloadRunnable(PlaybackController playback) {
		this.playback = playback;
	}

	@Override
	public final void run() {
		PlaybackService.reloadPlaybackState(this.playback.engine);
	}

}
