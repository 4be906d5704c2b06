/*
 * Restores a playlist saved under key. It reads the stored id list from dbHelper, parses it into
 * Long ids, loads the matching feed items and hands them to mainService.updateFeeds. It then calls
 * refreshHelper.awaitReady.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.podcast.HttpUtils;

import java.util.List;

/**
 * A button that loads stored playlists from db
 * 
 */
final class PlaylistLoadClickListener implements View.OnClickListener {
    private FeedItemPlayList playList;
    private String key;

    PlaylistLoadClickListener(final FeedItemPlayList playList, final String key) {
        this.playList = playList;
        this.key = key;
    }

    @Override
    public void onClick(final View v) {
        final String values = playList.dbHelper.getSettingOrNull(key);
        // Nothing has been saved under this key yet, so a toast tells the user to long-press the
        // button to store the current playlist.
        if (values == null) {
            AppUtils.showLongToast(playList, R.string.longpressbuttontostorecurrentplaylist);
        } else {
            // The stored string is parsed by HttpUtils.parseLongList, and the resulting ids decide
            // which feed items getFeedItems returns.
            Long[] ids = HttpUtils.parseLongList(values);
            final List storedList = playList.dbHelper.getFeedItems(ids);
            playList.mainService.updateFeeds(0, storedList, false);
            playList.refreshHelper.awaitReady();
        }
    }
}
