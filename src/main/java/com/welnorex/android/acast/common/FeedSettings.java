package com.welnorex.android.acast.common;

/**
 * Plain data holder. Fields start at Java defaults: false, null and 0.
 */
public final class FeedSettings {
    public boolean enabled;
    public String title;
    public int count;
    public int sortOrder;
    public boolean visible;
    public int position;
}
