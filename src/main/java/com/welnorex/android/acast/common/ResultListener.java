package com.welnorex.android.acast.common;

import com.welnorex.feed.model.Feed;

import java.util.List;

/**
 * Receives the records BackupImporter reads from a backup. items is a raw List, so its element type is not checked.
 */
public interface ResultListener {
    /**
     * Called with an imported feed and its items.
     */
    void onFeedImported(Feed feed, List items);

    /**
     * Called with an imported shared preference, typed by its backup type.
     */
    void onPreferenceImported(String key, Object value);

    /**
     * Called with an imported stored setting.
     */
    void onSettingImported(String key, String text);
}
