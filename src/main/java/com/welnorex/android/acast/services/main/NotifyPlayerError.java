/*
 * ItemFilter carrying one player error text, fixed at construction.
 */
package com.welnorex.android.acast.services.main;

/**
 * Passes the text to onPlayerError on every listener. It always returns false, so no listener is
 * removed.
 */
final class NotifyPlayerError implements ItemFilter {
	private MainService service;
	/**
	 * Passed on to each listener without a null check.
	 */
	private String text;

	NotifyPlayerError(MainService service, String text) {
		this.service = service;
		this.text = text;
	}

	public final boolean apply(ServiceListener listener) {
		listener.onPlayerError(text);
		return false;
	}
}
