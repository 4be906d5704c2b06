/*
 * Loads a list of episodes as the playback queue and plays the chosen one, as a task run later. A
 * null or empty list stops playback and clears the playlist instead. Whatever happens, the finally
 * block saves the playlist state and tells the main service that the playlist changed.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.model.Episode;

import java.util.List;

final class InitItemTask implements Runnable {

	private PlaybackController playback;
	private List<Episode> items;
	private int index;
	private boolean autoPlay;

	InitItemTask(PlaybackController playback, List<Episode> items, int index,
			boolean autoPlay) {
		this.playback = playback;
		this.items = items;
		this.index = index;
		this.autoPlay = autoPlay;
	}

	@Override
	public final void run() {
		try {
			if (null == this.items || this.items.size() == 0) {
				this.playback.engine.stopPlayback(true);
				this.playback.engine.playlist.clear();
				return;
			}

			int idx = this.index;
			// An index past the end falls back to the first episode; for a list of 3, index 5
			// becomes 0.
			if (this.index >= this.items.size()) {
				Logger.warn(PlaybackService.TAG, "index out of bounds!");
				idx = 0;
			}
			Episode item = this.items.get(idx);
			this.playback.engine.playlist.setQueue(this.items, idx);

			String s = "initItem item=" + item.title;
			if (this.playback.engine.playItem(item,
					this.autoPlay)) {
				this.playback.engine.playbackListener.onTrackChanged();
			} else {
				Logger.warn(PlaybackService.TAG, "failed to initItem item="
						+ item.title);
			}
		} catch (Exception e) {
			Logger.errorWithThrowable(PlaybackService.TAG, e.getMessage(), e);
		} finally {
			this.playback.engine.savePlaylistState();
			this.playback.engine.mainService.notifyPlaylistChanged();
		}
	}

}
