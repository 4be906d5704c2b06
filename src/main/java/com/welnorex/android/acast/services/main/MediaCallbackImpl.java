/*
 * Each player event updates the parent service in a fixed order. Playlist state is saved before
 * the scrobble on track change and on finish, and state is broadcast afterwards. Start and track
 * change also schedule the next poll.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.feed.model.Episode;

/**
 * Forwards player events to the parent service, each with its own scrobble code and follow-up
 * work.
 */
final class MediaCallbackImpl implements MediaCallback
{
	/** Parent service */
	private PlaybackService	service;

	/** Constructor
	 *
	 * @param svc The parent service.
	 */
	MediaCallbackImpl(PlaybackService svc)
	{
		service = svc;
	}

	@Override
	public final void onTrackChanged()
	{
		service.savePlaylistState();
		// Scrobble codes used here: 0 track changed, 1 started, 2 paused, 3 stopped or finished.
		service.scrobble(0);

		Episode episode = service.playlist.getCurrent();
		// With no current episode, the notification still goes out, with a null id and title.
		service.mainService.notifyPlayingChanged(episode != null ? episode.episodeId : null, episode != null ? episode.title : null, true);
		service.broadcastPlayingState();
		service.playbackController.schedulePoll();
	}

	@Override
	public final void onException(String msg)
	{
		String m = "MediaHandlerCallback.onException: " + msg;

		service.mainService.notifyPlayerError(msg);
		service.broadcastPlayingState();
	}

	@Override
	public final void onStarted()
	{
		service.scrobble(1);
		service.broadcastPlayingState();
		service.playbackController.schedulePoll();
	}

	@Override
	public final void onPaused()
	{
		service.scrobble(2);
		service.broadcastPlayingState();
	}

	@Override
	public final void onStopped()
	{
		service.scrobble(3);
		service.broadcastPlayingState();
	}

	@Override
	public final void onFinished()
	{
		// Finishing saves state and scrobbles as stopped, then notifies and stops without a
		// broadcast of its own.
		service.savePlaylistState();
		service.scrobble(3);

		service.mainService.notifyPlaylistFinished();
		service.stopPlayback(false);
	}

}
