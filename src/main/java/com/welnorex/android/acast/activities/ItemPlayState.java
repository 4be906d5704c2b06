package com.welnorex.android.acast.activities;

import com.welnorex.feed.model.Episode;

/**
 * itemId starts at -1 and selected starts false until assigned.
 */
final class ItemPlayState {
    public int     itemIndex;
    public int     listIndex;
    public boolean selected = false;
    public long    itemId   = -1;
    public Episode feedItem;
}
