package com.welnorex.android.acast.feedlist;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Wakes the updater on detailed messages, service destruction, feed removal and errors. Every
 * other event is ignored.
 */
final class ServiceStateListener implements ServiceListener {
	private FeedListController adapter;

	ServiceStateListener(FeedListController adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onMessage(final String topic) {}

	@Override
	public void onMessageWithDetail(final String topic, final String detail) {
		// Only messages with a detail wake the updater. Plain messages do not.
		adapter.updater.awaitReady();
	}

	@Override
	public void onStarted() {}

	@Override
	public void onStopped() {}

	@Override
	public void onPaused() {}

	@Override
	public void onResumed() {}

	@Override
	public void onDestroyed() {
		adapter.updater.awaitReady();
	}

	@Override
	public void onFeedRemoved(long id) {
		adapter.updater.awaitReady();
	}

	@Override
	public void onFeedChanged(long id, String source, boolean restart) {}

	@Override
	public void onFeedAdded(final long id) {}

	@Override
	public void onFeedRenamed(long id, final String title) {}

	@Override
	public void onError(final String message) {
		adapter.updater.awaitReady();
	}
}
