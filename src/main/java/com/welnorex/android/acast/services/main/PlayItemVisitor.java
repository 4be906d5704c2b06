package com.welnorex.android.acast.services.main;

/** Pass a feed item to each listener. */
final class PlayItemVisitor implements ItemFilter
{
	private MainService	service;
	private long itemId;
	private String feedTitle;
	private boolean autoPlay;

	/** Constructor
	 *
	 * @param main Main service
	 * @param id Item id
	 * @param title Feed title
	 * @param auto Autostart playback
	 */
	PlayItemVisitor(MainService main, long id, String title, boolean auto)
	{
		this.service = main;
		this.itemId = id;
		this.feedTitle = title;
		this.autoPlay = auto;
	}

	@Override
	public final boolean apply(ServiceListener obj)
	{
		// Every listener gets the same item id, feed title and autostart flag. False means none is
		// treated as a match.
		obj.onPlayingChanged(itemId, feedTitle, autoPlay);
		return false;
	}

}
