/*
 * Whenever any shared preference changes, reloads FeedItemList's player settings by passing the
 * changed key, its listOptions and its prefs to AcastUtils.loadPlayerSettings.
 */
package com.welnorex.android.acast.activities;

import android.content.SharedPreferences;

import com.welnorex.android.acast.common.AcastUtils;

final class FeedItemListPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private FeedItemList parent;

    FeedItemListPrefsListener(final FeedItemList parent) {
        this.parent = parent;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AcastUtils.loadPlayerSettings(parent, key, parent.listOptions, parent.prefs);
    }
}
