/*
 * When entry i is chosen, the text after its comma is parsed as a list of longs, those feed items
 * are loaded through dbHelper and handed to MainService.setPlaylist.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.IndexCallback;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.podcast.HttpUtils;

import java.util.List;

final class PlayListItemSelectListener implements IndexCallback {

    private FeedItemPlayList parent;

    private String[]         urls;

    PlayListItemSelectListener(FeedItemPlayList parent, String[] playListItems) {
        this.parent = parent;
        this.urls = playListItems;
    }

    @Override
    public final void onIndexSelected(int i) {
        // i indexes urls directly, so it must lie within the array.
        String guidListString = HttpUtils.substringAfterComma(urls[i]);
        Long[] guidList = HttpUtils.parseLongList(guidListString);
        List feedItems = parent.dbHelper.getFeedItems(guidList);
        MainService.setPlaylist(parent, feedItems);
    }
}
