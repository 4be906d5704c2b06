/*
 * Forwards each shared-preference change to parent.loadPreferences and passes along the key that
 * changed.
 */
package com.welnorex.android.acast.activities;

import android.content.SharedPreferences;

final class PlayerPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private FeedItemPlayList parent;

    PlayerPreferenceListener(FeedItemPlayList parent) {
        this.parent = parent;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        parent.loadPreferences(key);
    }
}
