/*
 * Plain holder of per-feed display and playback options, with public mutable fields and no logic.
 */
package com.welnorex.android.acast.common;

public final class FeedSettings {
    public boolean showCompleted;
    public String defaultAction;
    public int itemSortOrder;
    public int playerType;
    public boolean descending;
    public int autoQueueSize;
}
