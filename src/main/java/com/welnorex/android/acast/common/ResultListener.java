package com.welnorex.android.acast.common;

import com.welnorex.feed.model.Feed;

import java.util.List;

/**
 * Callbacks for changed results. items is a raw List, so its element type is not checked.
 */
public interface ResultListener {
    /**
     * Called with a feed and its changed items.
     */
    void onItemsChanged(Feed feed, List items);

    /**
     * Called when a setting value has changed.
     */
    void onSettingChanged(String key, Object value);

    /**
     * Called when a text value has been set.
     */
    void onTextSet(String key, String text);
}
