/*
 * Empties the engine's playlist, then saves the playlist state and tells MainService that the
 * playlist changed.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;

final class ClearPlaylistTask implements Runnable {

	/**
	 * Reached through engine for the playlist, the save and the main service.
	 */
	private PlaybackController playback;

	ClearPlaylistTask(PlaybackController playback) {
		this.playback = playback;
	}

	@Override
	public final void run() {
		try {
			// Saving and UI refresh in finally run even if clearing throws.
			this.playback.engine.playlist.clear();
		} catch (Exception e) {
			Logger.errorWithThrowable(PlaybackService.TAG, e.getMessage(), e);
		} finally {
			this.playback.engine.savePlaylistState();
			this.playback.engine.mainService.notifyPlaylistChanged();
		}
	}

}
