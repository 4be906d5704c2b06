/*
 * Runnable that reloads the playlist entry at a fixed index through playback.engine. An exception
 * from that reload is logged with its message under PlaybackService.TAG rather than propagated,
 * and the playback controller and index are set once, at construction.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;

final class RefreshItemTask implements Runnable {

	private PlaybackController playback;
	private int index;

	RefreshItemTask(PlaybackController playback, int index) {
		this.playback = playback;
		this.index = index;
	}

	@Override
	public final void run() {
		try {
			// Only reloads the playlist entry at the index; nothing starts playing here. State is
			// saved and the UI refreshed even if refreshItem throws.
			this.playback.engine.playlist.refreshItem(this.index);
		} catch (Exception e) {
			Logger.errorWithThrowable(PlaybackService.TAG, e.getMessage(), e);
		} finally {
			this.playback.engine.savePlaylistState();
			this.playback.engine.mainService.notifyPlaylistChanged();
		}
	}
}
