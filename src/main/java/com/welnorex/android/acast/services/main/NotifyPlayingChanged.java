/*
 * ItemFilter that broadcasts a playback state change to each ServiceListener it is applied to. It
 * carries one item id, title and playing flag, all captured at construction.
 */
package com.welnorex.android.acast.services.main;

/** Pass an item's playing state to each listener. */
final class NotifyPlayingChanged implements ItemFilter
{
	private MainService	service;
	private long itemId;
	private String title;
	/**
	 * Copied from the constructor's auto argument.
	 */
	private boolean playing;

	/** Constructor
	 *
	 * @param main Main service
	 * @param id Item id
	 * @param title Item title
	 * @param auto True when the item is playing
	 */
	NotifyPlayingChanged(MainService main, long id, String title, boolean auto)
	{
		this.service = main;
		this.itemId = id;
		this.title = title;
		this.playing = auto;
	}

	@Override
	public final boolean apply(ServiceListener obj)
	{
		// Every listener gets the same item id, title and playing flag. False means none is
		// treated as a match.
		obj.onPlayingChanged(itemId, title, playing);
		return false;
	}

}
