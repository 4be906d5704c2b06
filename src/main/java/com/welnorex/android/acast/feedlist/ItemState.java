package com.welnorex.android.acast.feedlist;

import com.welnorex.feed.model.Episode;

/**
 * count receives seek bar progress; index is shown as the total duration.
 */
final class ItemState {

    public int index;

    public long startTime = -1;

    public int count;

    public boolean flag = false;

    public Episode details;

}
