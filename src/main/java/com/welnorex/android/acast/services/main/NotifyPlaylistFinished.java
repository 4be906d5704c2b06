/*
 * Payload-free ItemFilter announcing that the playlist has finished; apply needs no state beyond
 * the listener it is given.
 */
package com.welnorex.android.acast.services.main;

/**
 * Calls onPlaylistFinished on every listener. It always returns false, so every listener is kept.
 */
final class NotifyPlaylistFinished implements ItemFilter {
	private MainService service;

	NotifyPlaylistFinished(MainService service) {
		this.service = service;
	}

	public final boolean apply(ServiceListener listener) {
		listener.onPlaylistFinished();
		return false;
	}
}
