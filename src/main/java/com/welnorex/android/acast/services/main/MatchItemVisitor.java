package com.welnorex.android.acast.services.main;

/** Match an item in collection. */
final class MatchItemVisitor implements ItemFilter
{
	private MainService	service;
	private ServiceListener item;

	/** Constructor
	 *
	 * @param main Main service
	 * @param proxy Proxy object to match against
	 */
	MatchItemVisitor(MainService main, ServiceListener proxy)
	{
		this.service = main;
		this.item = proxy;
	}

	@Override
	public final boolean apply(ServiceListener obj)
	{
		// Compares with equals against the stored listener. True marks the match, false keeps it a
		// non-match.
		if (item.equals(obj))
		{
			return true;
		}

		return false;
	}

}
