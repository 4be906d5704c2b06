package com.welnorex.android.acast.activities;

import android.widget.Button;
import android.widget.FrameLayout;

final class FeedAddButtonPanel {
    /**
     * Four button slots, matching the default of 4 columns.
     */
    Button buttons[] = new Button[4];
    int columns = 4;
    FrameLayout rightFrame;
    FrameLayout leftFrame;
}
