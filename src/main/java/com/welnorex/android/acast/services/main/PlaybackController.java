package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.Worker;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.util.Pair;

import java.util.List;

/**
 * Wrapper for delegating playback tasks to a background thread.
 */
final class PlaybackController {
	/**
	 * Background thread.
	 */
	Worker playerTask;
	/**
	 * Reference to main engine.
	 */
	final PlaybackService engine;

	/**
	 * Creates a new wrapper.
	 * 
	 * @param aEngine
	 *            the main engine
	 */
	PlaybackController(final PlaybackService aEngine) {
		// Every command except playCurrentItem and onItemCompleted is queued on playerTask, so the
		// commands run in order on that one thread.
		this.engine = aEngine;
		this.playerTask = new PlaybackMessageHandler(this,
				PlaybackService.TAG);
	}

	/**
	 * Pauses playback.
	 */
	public final void pause() {
		this.playerTask.sendMessage(6);
	}

	/**
	 * Seek to the position.
	 * 
	 * @param data
	 *            the position
	 */
	public final void seekTo(final int data) {
		this.playerTask.sendWithData(11, data);
	}

	/**
	 * Sets the playlist.
	 * 
	 * @param mapped
	 *            the playlist
	 */
	public final void setQueue(final int size, final List mapped,
			final boolean navigate) {
		this.playerTask.post(new InitItemTask(this, mapped, size, navigate));
	}

	/**
	 * Sets the playback state.
	 * 
	 * @param state
	 *            the state
	 */
	public final void setPlaybackState(final int state, final boolean broadcast) {
		// The state and the broadcast flag travel together as one Pair.
		this.playerTask.sendWithData(9, new Pair(state, broadcast));
	}

	/**
	 * Plays the current item.
	 * 
	 * @param started
	 *            true if the player should start
	 */
	public final void playCurrentItem(final boolean started) {
		// This runs on the calling thread, not through playerTask.
		Logger.debug(PlaybackService.TAG, "play current item: "
				+ started);
		final Episode item = this.engine.playlist.getCurrent();
		// With no current item nothing plays; only the playlist state is saved.
		if (item != null) {
			if (this.engine.playItem(item, started)) {
				this.engine.playbackListener.onStarted();
			} else {
				this.engine.playbackListener.onStopped();
			}
		} else {
			Logger.info(PlaybackService.TAG,
					"playCurrentItem: current item is null");
			this.engine.savePlaylistState();
		}
		// The episode flag follows the player's actual state after the play attempt.
		if (this.engine.mainService != null && item != null) {
			boolean playing = this.engine.player.isPlaying();
			engine.mainService.updateEpisodeFlag(item.episodeId,
					item.title, playing);
		}
	}

	/**
	 * Starts playback.
	 */
	public final void play() {
		this.playerTask.sendMessage(5);
	}

	/**
	 * Plays the next media item in the playlist.
	 */
	public final void skipNext() {
		this.playerTask.sendMessage(4);
	}

	/**
	 * Stops the player, bookmarks the current item and notifies the main
	 * service.
	 */
	static void onItemCompleted(PlaybackController o) {
		// Expects mainService and a current item to be non-null.
		if (o.engine.player.isPlaying()) {
			o.engine.player.pause();
		}
		o.engine.createBookmark(true);
		o.engine.cancelNotification();
		o.engine.playbackListener.onStopped();
		final Episode item = o.engine.playlist.getCurrent();
		o.engine.mainService.updateEpisodeFlag(
				item.episodeId, item.title, false);
		// Progress updates keep being scheduled after an item completes.
		o.scheduleProgressUpdate();
	}

	public final void stop() {
		this.playerTask.sendMessage(7);
	}

	/**
	 * Schedules an update of the playlist progress.
	 */
	public final void scheduleProgressUpdate() {
		// Slow mode waits 240000 ms (4 minutes) instead of 5 s, and only when both suppressInit
		// and slowUpdates are set.
		if (this.engine.suppressInit && this.engine.settings.slowUpdates) {
			this.playerTask.sendDelayed(8, 240000L);
		} else {
			this.playerTask.sendDelayed(8, 5000L);
		}
	}

	/**
	 * Skips to the previous media item in the playlist.
	 */
	public final void skipPrevious() {
		this.playerTask.sendMessage(3);
	}

	/**
	 * Terminates the background worker.
	 */
	public final void clearQueue() {
		this.playerTask.terminate();
	}

	/**
	 * Refreshes the notification.
	 */
	public final void refreshNotification() {
		this.playerTask.post(new ReloadRunnable(this));
	}

	/**
	 * Restores the playlist.
	 */
	public final void restoreQueue() {
		this.playerTask.post(new PlayQueueTask(this));
	}

	/**
	 * Skips to the item at the specified index.
	 * 
	 * @param index
	 *            the absolute index in the playlist
	 */
	public final void skipToIndex(int index) {
		playerTask.post(new PlayIndexTask(this, index));
	}

	/**
	 * Sets the volume.
	 */
	public final void setVolume(int volume) {
		playerTask.sendWithData(12, volume);
	}

	/**
	 * Schedules a sleep check while playing.
	 */
	public final void scheduleSleepCheck() {
		// No check is scheduled while not playing; the next one comes after 10 s.
		if (this.engine.player.isPlaying()) {
			this.playerTask.sendDelayed(13, 10000L);
		}
	}

	/**
	 * Releases the player.
	 */
	public final void release() {
		this.playerTask.sendMessage(14);
	}
}
