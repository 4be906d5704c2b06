package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Refreshes the playlist only on feed change, message, pause and resume. All other service events
 * are ignored.
 */
final class PlayListServiceListener implements ServiceListener
{
	private FeedItemPlayList playList;

	PlayListServiceListener(final FeedItemPlayList p)
	{
		playList = p;
	}

	@Override
	public final void onStarted()
    {
    }

	@Override
	public final void onFeedAdded(long id)
    {
    }
    
	@Override
	public final void onFeedRenamed(long id, final String value)
    {
    }

    @Override
	public final void onFeedChanged(final long id, final String value, final boolean injectData)
    {
		playList.refreshHelper.awaitReady();
    }

    @Override
	public final void onMessage(final String error)
	{
		// A message triggers a refresh too, not only a feed change.
		playList.refreshHelper.awaitReady();
	}

	@Override
	public final void onMessageWithDetail(final String title, final String error)
	{
	}

	@Override
	public final void onStopped()
	{
	}

	@Override
	public final void onFeedRemoved(long id)
    {
    }

	@Override
	public final void onError(final String error)
	{
	}

	@Override
	public final void onPaused()
	{
		playList.refreshHelper.awaitReady();
	}

	@Override
	public final void onResumed()
	{
		playList.refreshHelper.awaitReady();
	}

	@Override
	public final void onDestroyed()
	{
	}
}
