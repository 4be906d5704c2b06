package com.welnorex.android.acast.activities;

import java.util.List;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.ServiceListener;

// Forwards service events to the startup activity's listeners.

final class StartupServiceForwarder implements ServiceListener
{
	private StartupActivity activity;

	StartupServiceForwarder(final StartupActivity a)
	{
		activity = a;
	}

	@Override
	public final void onStarted()
	{
    	// Each event goes to every listener in list order. The list is read at call time, and an
    	// exception from one listener stops delivery to the rest.
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onStarted();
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
	public final void onFeedRenamed(long id, final String value)
    {
    	Logger.info(StartupActivity.TAG, "onException: externalid=" + id + " exception=" + value);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onFeedRenamed(id, value);
    	}
    }

    @Override
	public final void onFeedChanged(final long id, final String value, final boolean injectData)
    {
    	// The active flag is set before listeners hear the change, so they already observe the new
    	// value.
    	activity.lifecycleHelper.onPlayingChanged(injectData);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onFeedChanged(id, value, injectData);
    	}
    }

    @Override
	public final void onMessage(final String error)
    {
    	Logger.info(StartupActivity.TAG, "onMediaException: error=" + error);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onMessage(error);
    	}
    }

    @Override
	public final void onMessageWithDetail(final String title, final String error)
    {
    	Logger.info(StartupActivity.TAG, "onUpdateItemException: title=" + title + "error=" + error);

    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onMessageWithDetail(title, error);
    	}
    }

    @Override
	public final void onStopped()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onStopped();
    	}
    }

    @Override
	public final void onFeedRemoved(long id)
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onFeedRemoved(id);
    	}
    }

    @Override
	public final void onError(final String error)
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onError(error);
    	}
    }

    @Override
	public final void onPaused()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onPaused();
    	}
    }

    @Override
	public final void onResumed()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onResumed();
    	}
    }

    @Override
	public final void onDestroyed()
    {
    	for (ServiceListener l : (List<ServiceListener>)activity.serviceListeners)
    	{
    		l.onDestroyed();
    	}
    }
}
