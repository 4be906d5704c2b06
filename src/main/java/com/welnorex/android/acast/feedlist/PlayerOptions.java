/*
 * Plain mutable holder of player and list display options, with no behaviour and no defaults
 * beyond Java's zero values.
 */
package com.welnorex.android.acast.feedlist;

public final class PlayerOptions {
	public int sortKey;
	public boolean splitGoogleReaderFeeds;
	public int playerType;
	public boolean ascending;
	public int autoQueueCount;
	public boolean whiteBackground;
	public Class activityClass;
}
