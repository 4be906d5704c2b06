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
	public void onStarted() {
		player.awaitReady();
	}

	@Override
	public void onFeedAdded(long feedId) {
		player.awaitReady();
	}

	@Override
	public void onFeedRenamed(long feedId, String name) {
		player.awaitReady();
	}

	/**
	 * This override and several others are final, so a subclass can only replace onStarted,
	 * onFeedAdded, onFeedRenamed, onStopped and onResumed.
	 */
	@Override
	public final void onFeedChanged(long feedId, String name, boolean doStream) {
		player.awaitReady();
	}

	@Override
	public final void onMessage(String msg) {
		player.awaitReady();
	}

	@Override
	public final void onMessageWithDetail(String msg, String detail) {
		player.awaitReady();
	}

	@Override
	public void onStopped() {
		player.awaitReady();
	}

	@Override
	public final void onFeedRemoved(long feedId) {
		player.awaitReady();
	}

	@Override
	public final void onError(String descr) {
		player.awaitReady();
	}

	@Override
	public final void onPaused() {
		player.awaitReady();
	}

	@Override
	public void onResumed() {
		player.awaitReady();
	}

	@Override
	public final void onDestroyed() {
		player.awaitReady();
	}

}
