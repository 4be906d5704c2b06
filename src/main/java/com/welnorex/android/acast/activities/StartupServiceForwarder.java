/*
 * Passes each service event on to every listener in the startup activity's serviceListeners list,
 * in list order. Three failure events are logged first. A playing change goes to the lifecycle
 * helper before the listeners see it.
 */
package com.welnorex.android.acast.activities;

import java.util.List;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.ServiceListener;

// Forwards service events to the startup activity's listeners.

final class StartupServiceForwarder implements ServiceListener
{
	/**
	 * Only the activity is held, and the listener list is read again for each event, so listeners
	 * added or removed between events are taken into account.
	 */
	private StartupActivity activity;

	StartupServiceForwarder(final StartupActivity a)
	{
		activity = a;
	}

	@Override
	public final void onDownloadsFinished()
	{
    	// The cast assumes serviceListeners holds only ServiceListener objects; any other element
    	// throws ClassCastException while looping.
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		// An exception from one listener ends the loop, so the listeners after it miss the
    		// event.
    		l.onDownloadsFinished();
    	}
	}

	@Override
	public final void onDownloadStarted(long id)
	{
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onDownloadStarted(id);
    	}
	}

    @Override
	public final void onDownloadFailed(long id, final String value)
    {
    	// The failure is logged before it is passed on, so the log entry is written even if a
    	// listener throws.
    	Logger.info(StartupActivity.TAG, "onException: externalid=" + id + " exception=" + value);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onDownloadFailed(id, value);
    	}
    }

    @Override
	public final void onPlayingChanged(final long id, final String value, final boolean injectData)
    {
    	// The lifecycle helper is told first; if it throws, no listener receives the event.
    	activity.lifecycleHelper.onPlayingChanged(injectData);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onPlayingChanged(id, value, injectData);
    	}
    }

    @Override
	public final void onPlayerError(final String error)
    {
    	// A player error is logged with its text before the listeners hear of it.
    	Logger.info(StartupActivity.TAG, "onMediaException: error=" + error);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onPlayerError(error);
    	}
    }

    @Override
	public final void onFeedFailed(final String title, final String error)
    {
    	// The feed title and error are logged before they are passed on.
    	Logger.info(StartupActivity.TAG, "onUpdateItemException: title=" + title + "error=" + error);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onFeedFailed(title, error);
    	}
    }

    @Override
	public final void onDownloadQueueChanged()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onDownloadQueueChanged();
    	}
    }

    @Override
	public final void onFeedAdded(long id)
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onFeedAdded(id);
    	}
    }

    @Override
	public final void onFeedUpdated(final String error)
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onFeedUpdated(error);
    	}
    }

    @Override
	public final void onPlaylistFinished()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onPlaylistFinished();
    	}
    }

    @Override
	public final void onPlaylistChanged()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onPlaylistChanged();
    	}
    }

    @Override
	public final void onFeedsUpdated()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onFeedsUpdated();
    	}
    }
}
