/*
 * Payload-free ItemFilter; each application calls onPlaylistChanged on one listener, and nothing
 * is captured except the service reference.
 */
package com.welnorex.android.acast.services.main;

/**
 * Notify each item in list.
 */
final class NotifyPlaylistChanged implements ItemFilter
{
	private MainService	service;

	/** Constructor
	 *
	 * @param svc
	 *            Main service
	 */
	NotifyPlaylistChanged(MainService svc)
	{
		this.service = svc;
	}

	@Override
	public final boolean apply(ServiceListener obj)
	{
		// Every listener gets onPlaylistChanged. Returning false means no listener counts as a match.
		obj.onPlaylistChanged();
		return false;
	}
}
