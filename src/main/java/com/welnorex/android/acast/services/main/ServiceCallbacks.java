package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.ProgressWorker;

/**
 * Service listener that calls {@code awaitReady()} on the worker for every
 * event.
 */
public class ServiceCallbacks implements ServiceListener {

	private ProgressWorker player;

	/**
	 * Every callback only waits on this worker; the event's arguments are dropped.
	 */
	public ServiceCallbacks(ProgressWorker player) {
		this.player = player;
	}

	@Override
	public void onDownloadsFinished() {
		player.awaitReady();
	}

	@Override
	public void onDownloadStarted(long feedId) {
		player.awaitReady();
	}

	@Override
	public void onDownloadFailed(long feedId, String name) {
		player.awaitReady();
	}

	/**
	 * This override and several others are final, so a subclass can only replace onDownloadsFinished,
	 * onDownloadStarted, onDownloadFailed, onDownloadQueueChanged and onPlaylistChanged.
	 */
	@Override
	public final void onPlayingChanged(long feedId, String name, boolean doStream) {
		player.awaitReady();
	}

	@Override
	public final void onPlayerError(String msg) {
		player.awaitReady();
	}

	@Override
	public final void onFeedFailed(String msg, String detail) {
		player.awaitReady();
	}

	@Override
	public void onDownloadQueueChanged() {
		player.awaitReady();
	}

	@Override
	public final void onFeedAdded(long feedId) {
		player.awaitReady();
	}

	@Override
	public final void onFeedUpdated(String descr) {
		player.awaitReady();
	}

	@Override
	public final void onPlaylistFinished() {
		player.awaitReady();
	}

	@Override
	public void onPlaylistChanged() {
		player.awaitReady();
	}

	@Override
	public final void onFeedsUpdated() {
		player.awaitReady();
	}

}
