package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;

final class PlayIndexTask implements Runnable {

	private PlaybackController playback;
	private int index;

	PlayIndexTask(PlaybackController playback, int index) {
		this.playback = playback;
		this.index = index;
	}

	@Override
	public final void run() {
		try {
			// Only moves the playlist index; nothing starts playing here. State is saved and the
			// UI refreshed even if setIndex throws.
			this.playback.engine.playlist.setIndex(this.index);
		} catch (Exception e) {
			Logger.errorWithThrowable(PlaybackService.TAG, e.getMessage(), e);
		} finally {
			this.playback.engine.savePlaylistState();
			this.playback.engine.mainService.refreshUi();
		}
	}
}
