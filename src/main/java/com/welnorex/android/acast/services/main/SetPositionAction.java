package com.welnorex.android.acast.services.main;

final class SetPositionAction implements ItemFilter {

	private MainService service;
	private long position;

	SetPositionAction(MainService service, long position) {
		this.service = service;
		this.position = position;
	}

	@Override
	public final boolean apply(ServiceListener l) {
		// Forwards position to onFeedAdded and always returns false.
		l.onFeedAdded(this.position);
		return false;
	}

}
