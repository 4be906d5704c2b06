package com.welnorex.android.acast.feedlist;

import com.welnorex.feed.model.Episode;

/**
 * position receives seek bar progress; duration is shown as the total.
 */
final class ItemState {

    public int duration;

    public long itemId = -1;

    public int position;

    public boolean playing = false;

    public Episode episode;

}
