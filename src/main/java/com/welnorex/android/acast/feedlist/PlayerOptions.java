package com.welnorex.android.acast.feedlist;

/**
 * Plain holder; unset fields keep Java defaults of 0, false and null.
 */
public final class PlayerOptions {
	public int trackId;
	public boolean shuffle;
	public int sortOrder;
	public boolean repeat;
	public int limit;
	public boolean playing;
	public Class activityClass;
}
