/*
 * Plain holder for the filter list screen's views. Every field is package-visible, starts null and
 * is set from outside.
 */
package com.welnorex.android.acast.activities;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the filter list's views (memoryToggle1..6 are the memory buttons m1..m6). filterIcons has exactly six slots, all null until filled.
 */
final class FilterListViews {
    TextView       titleView;
    TextView       subtitleView;

    ImageView      iconView;

    ListView       listView;

    ToggleButton   memoryToggle1;
    ToggleButton   memoryToggle2;
    ToggleButton   memoryToggle3;
    ToggleButton   memoryToggle4;
    ToggleButton   memoryToggle5;
    ToggleButton   memoryToggle6;

    /**
     * Indexed 0 to 5; index 6 or more throws ArrayIndexOutOfBoundsException.
     */
    ImageView[]    filterIcons = new ImageView[6];
}
