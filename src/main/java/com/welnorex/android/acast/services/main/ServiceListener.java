package com.welnorex.android.acast.services.main;

/**
 * Callbacks for service lifecycle events, messages, errors and feed changes.
 */
public interface ServiceListener {
	void onStarted();

	void onFeedAdded(long feedId);

	void onFeedRenamed(long feedId, String feedName);

	void onFeedChanged(long feedId, String name, boolean erroneous);

	void onMessage(String msg);
	
	void onMessageWithDetail(String msg, String detail);

	void onStopped();
	
	void onError(String errorMsg);

	void onFeedRemoved(long feedId);
	
	void onPaused();
	
	void onResumed();
	
	void onDestroyed();
}
