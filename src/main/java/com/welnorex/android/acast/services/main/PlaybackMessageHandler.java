/*
 * Runs playback commands, posted as action codes, against the playback controller's engine. Plain
 * actions cover resume, toggle, pause, stop, next, previous, a delayed idle lock release and a
 * position poll. Actions with data cover jumping to a queue index and relative or absolute seeks.
 * Both handlers log any Throwable and do not rethrow it, so one failed command does not escape the
 * worker callback.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.Worker;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.util.Pair;

final class PlaybackMessageHandler extends Worker {

	private PlaybackController playback;

	PlaybackMessageHandler(PlaybackController playback, String name) {
		super(name, true);
		this.playback = playback;
	}

	@Override
	public final void handleMessage(int action) {
		try {
			String sb = "handleMessage action="
					+ PlaybackService.commandName(action);
			// User commands cancel a pending action 8, which would otherwise release the lock
			// while playback is idle. Stop (7) does not cancel it.
			if (action == 3
					|| action == 6
					|| action == 4
					|| action == 5
					|| action == 14) {
				removeMessages(8);
			}
			if (3 == action) {
				Logger.debug(PlaybackService.TAG, "resume");
				if (!playback.engine.isPlaying()) {
					playback.playCurrentItem(true);
					playback.engine.playbackListener.onStarted();
				}
			} else if (14 == action) {
				Logger.debug(PlaybackService.TAG, "toggle");
				if (playback.engine.isPlaying()) {
					PlaybackController.halt(playback);
				} else {
					playback.playCurrentItem(true);
					playback.engine.playbackListener.onStarted();
				}
			} else if (4 == action) {
				Logger.debug(PlaybackService.TAG, "pause");
				if (playback.engine.isPlaying()) {
					PlaybackController.halt(playback);
				}
			} else if (7 == action) {
				Logger.debug(PlaybackService.TAG, "stop");
				PlaybackController.halt(playback);
			} else if (6 == action) {
				Logger.debug(PlaybackService.TAG, "next");
				final boolean playing = playback.engine.player.isPlaying();
				// playNext is given whether the player was playing before the skip. Listeners hear
				// of a track change only when the engine reports success, but the main service is
				// notified either way.
				if (playback.engine.playNext(playing)) {
					playback.engine.playbackListener.onTrackChanged();
				}
				Episode entry = playback.engine.playlist.getCurrent();
				playback.engine.mainService.notifyPlayingChanged(
						entry.episodeId, entry.title,
						playback.engine.player.isPlaying());
			} else if (5 == action) {
				Logger.debug(PlaybackService.TAG, "prev");
				final boolean playing = playback.engine.player.isPlaying();
				if (playback.engine.playPrevious(playing)) {
					playback.engine.playbackListener.onTrackChanged();
				}
				Episode entry = playback.engine.playlist.getCurrent();
				playback.engine.mainService.notifyPlayingChanged(
						entry.episodeId, entry.title,
						playback.engine.player.isPlaying());
			} else if (8 == action) {
				// Action 8 is the delayed idle check: it releases the lock only if nothing is
				// playing by then, clearing the paused flag first.
				if (!playback.engine.mainService.isPlaying()) {
					playback.engine.paused = false;
					playback.engine.mainService.releaseLock(PlaybackService.TAG);
				}
			} else if (13 == action) {
				String itemIdx = "poll pos="
						+ playback.engine.player.getCurrentPosition();

				// A bookmark is saved only while playing. The poll is rescheduled on every
				// poll.
				if (playback.engine.player.isPlaying()) {
					playback.engine.createBookmark(false);
				}
				playback.engine.playbackController.schedulePoll();
			}
		} catch (Throwable t) {
			Logger.errorWithThrowable(PlaybackService.TAG, t.getMessage(), t);
		}
	}

	@Override
	public final void handleMessageData(int action, Object data) {
		try {
			String message = "handleMessage action="
					+ PlaybackService.commandName(action) + " " + data;

			if (9 == action) {
				// Data is a Pair of the queue index (Integer) and whether to start playing
				// (Boolean). Playback is stopped before the index changes, and an index the
				// playlist rejects only logs a warning.
				Pair item = (Pair) data;
				playback.engine.stopPlayback(true);
				if (playback.engine.playlist.setCurrentIndex((Integer) item.first)) {
					String sb = "playQueueItem index=" + item.first;
					Episode entry = playback.engine.playlist
							.getCurrent();
					if (playback.engine.playItem(entry,
							(Boolean) item.second)) {
						playback.engine.playbackListener.onTrackChanged();
					}
				} else {
					Logger.warn(PlaybackService.TAG, "playQueueItem id="
							+ item.first + " not queued!");
				}

				Episode entry = playback.engine.playlist.getCurrent();
				playback.engine.mainService.notifyPlayingChanged(
						entry.episodeId, entry.title,
						playback.engine.player.isPlaying());
			} else if (11 == action) {
				int tmp = (Integer) data;
				int pos = playback.engine.player.getCurrentPosition();
				String string = "seek pos=" + pos + " + msec" + tmp;
				playback.engine.isStreaming();
				// Action 11 seeks relative to the current position: at 30000 ms with data 15000,
				// the player moves to 45000 ms, and a bookmark is then saved.
				playback.engine.player.seekTo(tmp + pos);
				boolean playing = playback.engine.player.isPlaying();
				playback.engine.createBookmark(true);
				Episode player = playback.engine.playlist.getCurrent();
				playback.engine.mainService.notifyPlayingChanged(
						player.episodeId, player.title, playing);
			} else if (12 == action) {
				int tmp = (Integer) data;
				String posString = "setCurrentPosition=" + tmp;
				playback.engine.isStreaming();
				// Action 12 seeks to an absolute position in milliseconds, so data 15000 lands at
				// 15000 ms whatever the current position.
				playback.engine.player.seekTo(tmp);
				playback.engine.createBookmark(true);
				boolean playing = playback.engine.player.isPlaying();
				Episode player = playback.engine.playlist.getCurrent();
				playback.engine.mainService.notifyPlayingChanged(
						player.episodeId, player.title, playing);
			}
		} catch (Throwable t) {
			Logger.errorWithThrowable(PlaybackService.TAG, t.getMessage(), t);
		}
	}

}
