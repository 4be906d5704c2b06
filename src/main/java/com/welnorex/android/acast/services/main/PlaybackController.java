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
		// Every command except playCurrentItem and halt is queued on playerTask, so the
		// commands run in order on that one thread.
		this.engine = aEngine;
		this.playerTask = new PlaybackMessageHandler(this,
				PlaybackService.TAG);
	}

	/**
	 * Plays the next media item in the playlist.
	 */
	public final void next() {
		this.playerTask.sendMessage(6);
	}

	/**
	 * Seeks by an offset from the current position.
	 * 
	 * @param data
	 *            the offset in ms
	 */
	public final void seekBy(final int data) {
		this.playerTask.sendWithData(11, data);
	}

	/**
	 * Sets the playlist and loads the item at the index.
	 * 
	 * @param items
	 *            the playlist
	 */
	public final void setQueue(final int index, final List items,
			final boolean autoplay) {
		this.playerTask.post(new InitItemTask(this, items, index, autoplay));
	}

	/**
	 * Plays the queue item at an index.
	 * 
	 * @param index
	 *            the queue index
	 */
	public final void playQueueItem(final int index, final boolean autoplay) {
		// The index and the autoplay flag travel together as one Pair.
		this.playerTask.sendWithData(9, new Pair(index, autoplay));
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
			engine.mainService.notifyPlayingChanged(item.episodeId,
					item.title, playing);
		}
	}

	/**
	 * Plays the previous media item in the playlist.
	 */
	public final void previous() {
		this.playerTask.sendMessage(5);
	}

	/**
	 * Pauses playback.
	 */
	public final void pause() {
		this.playerTask.sendMessage(4);
	}

	/**
	 * Stops the player, bookmarks the current item and notifies the main
	 * service.
	 */
	static void halt(PlaybackController o) {
		// Expects mainService and a current item to be non-null.
		if (o.engine.player.isPlaying()) {
			o.engine.player.pause();
		}
		o.engine.createBookmark(true);
		o.engine.cancelNotification();
		o.engine.playbackListener.onStopped();
		final Episode item = o.engine.playlist.getCurrent();
		o.engine.mainService.notifyPlayingChanged(
				item.episodeId, item.title, false);
		// The lock release is scheduled after halting, as after any stop.
		o.scheduleUnlock();
	}

	public final void stop() {
		this.playerTask.sendMessage(7);
	}

	/**
	 * Schedules the release of the playback lock.
	 */
	public final void scheduleUnlock() {
		// Slow mode waits 240000 ms (4 minutes) instead of 5 s, and only when both suppressInit
		// and slowUpdates are set.
		if (this.engine.suppressInit && this.engine.settings.slowUpdates) {
			this.playerTask.sendDelayed(8, 240000L);
		} else {
			this.playerTask.sendDelayed(8, 5000L);
		}
	}

	/**
	 * Resumes playback.
	 */
	public final void resume() {
		this.playerTask.sendMessage(3);
	}

	/**
	 * Terminates the background worker.
	 */
	public final void terminate() {
		this.playerTask.terminate();
	}

	/**
	 * Plays the alarm on the background thread.
	 */
	public final void playAlarm() {
		this.playerTask.post(new PlayAlarmTask(this));
	}

	/**
	 * Clears the playlist on the background thread.
	 */
	public final void clearPlaylist() {
		this.playerTask.post(new ClearPlaylistTask(this));
	}

	/**
	 * Reloads the playlist item at the specified index.
	 * 
	 * @param index
	 *            the absolute index in the playlist
	 */
	public final void refreshItem(int index) {
		playerTask.post(new RefreshItemTask(this, index));
	}

	/**
	 * Seeks to an absolute position.
	 */
	public final void setPosition(int position) {
		playerTask.sendWithData(12, position);
	}

	/**
	 * Schedules the bookmark poll while playing.
	 */
	public final void schedulePoll() {
		// No poll is scheduled while not playing; the next one comes after 10 s.
		if (this.engine.player.isPlaying()) {
			this.playerTask.sendDelayed(13, 10000L);
		}
	}

	/**
	 * Toggles between playing and halted.
	 */
	public final void toggle() {
		this.playerTask.sendMessage(14);
	}
}
