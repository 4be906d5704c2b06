package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Refreshes the playlist only on a playing change, a player error and a finished or changed
 * playlist. All other service events are ignored.
 */
final class PlayListServiceListener implements ServiceListener
{
	private FeedItemPlayList playList;

	PlayListServiceListener(final FeedItemPlayList p)
	{
		playList = p;
	}

	@Override
	public final void onDownloadsFinished()
    {
    }

	@Override
	public final void onDownloadStarted(long id)
    {
    }
    
	@Override
	public final void onDownloadFailed(long id, final String value)
    {
    }

    @Override
	public final void onPlayingChanged(final long id, final String value, final boolean injectData)
    {
		playList.refreshHelper.awaitReady();
    }

    @Override
	public final void onPlayerError(final String error)
	{
		// A player error triggers a refresh too, not only a playing change.
		playList.refreshHelper.awaitReady();
	}

	@Override
	public final void onFeedFailed(final String title, final String error)
	{
	}

	@Override
	public final void onDownloadQueueChanged()
	{
	}

	@Override
	public final void onFeedAdded(long id)
    {
    }

	@Override
	public final void onFeedUpdated(final String error)
	{
	}

	@Override
	public final void onPlaylistFinished()
	{
		playList.refreshHelper.awaitReady();
	}

	@Override
	public final void onPlaylistChanged()
	{
		playList.refreshHelper.awaitReady();
	}

	@Override
	public final void onFeedsUpdated()
	{
	}
}
