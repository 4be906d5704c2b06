package com.welnorex.android.acast.feedlist;

import com.welnorex.android.acast.services.main.ServiceListener;

/**
 * Wakes the updater when a feed fails, is added or is updated, and when all feeds are updated.
 * Every other event is ignored.
 */
final class ServiceStateListener implements ServiceListener {
	private FeedListController adapter;

	ServiceStateListener(FeedListController adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onPlayerError(final String topic) {}

	@Override
	public void onFeedFailed(final String topic, final String detail) {
		// A failed feed wakes the updater. A player error does not.
		adapter.updater.awaitReady();
	}

	@Override
	public void onDownloadsFinished() {}

	@Override
	public void onDownloadQueueChanged() {}

	@Override
	public void onPlaylistFinished() {}

	@Override
	public void onPlaylistChanged() {}

	@Override
	public void onFeedsUpdated() {
		adapter.updater.awaitReady();
	}

	@Override
	public void onFeedAdded(long id) {
		adapter.updater.awaitReady();
	}

	@Override
	public void onPlayingChanged(long id, String source, boolean restart) {}

	@Override
	public void onDownloadStarted(final long id) {}

	@Override
	public void onDownloadFailed(long id, final String title) {}

	@Override
	public void onFeedUpdated(final String message) {
		adapter.updater.awaitReady();
	}
}
