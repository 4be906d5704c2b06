package com.welnorex.android.acast.activities;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the player screen's views. coverImages has exactly six slots, all null until filled.
 */
final class PlayerViews {
    TextView       titleView;
    TextView       subtitleView;

    ImageView      iconView;

    ListView       listView;

    ToggleButton   repeatToggle;
    ToggleButton   shuffleToggle;
    ToggleButton   favoriteToggle;
    ToggleButton   downloadToggle;
    ToggleButton   sleepToggle;
    ToggleButton   alarmToggle;

    ImageView[]    coverImages = new ImageView[6];
}
