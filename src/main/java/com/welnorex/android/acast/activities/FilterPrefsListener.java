/*
 * Whenever any shared preference changes, reloads FilterList's player settings by passing the
 * changed key, its listState and its prefs to AcastUtils.loadPlayerSettings.
 */
package com.welnorex.android.acast.activities;

import android.content.SharedPreferences;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private FilterList parent;

    FilterPrefsListener(FilterList parent) {
        this.parent = parent;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AcastUtils.loadPlayerSettings(parent, key, parent.listState, parent.prefs);
    }
}
