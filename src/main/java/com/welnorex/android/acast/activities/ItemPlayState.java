package com.welnorex.android.acast.activities;

import com.welnorex.feed.model.Episode;

/**
 * itemId starts at -1 and playing starts false until assigned.
 */
final class ItemPlayState {
    public int     duration;
    public int     position;
    public boolean playing  = false;
    public long    itemId   = -1;
    public Episode feedItem;
}
