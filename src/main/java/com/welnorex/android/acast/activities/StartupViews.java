/*
 * View references for the startup screen: four tab buttons, the selected tab index and two frame
 * layouts.
 */
package com.welnorex.android.acast.activities;

import android.widget.Button;
import android.widget.FrameLayout;

final class StartupViews {
    /**
     * Four tab buttons; currentTab 4 means no tab is selected.
     */
    Button buttons[] = new Button[4];
    int currentTab = 4;
    FrameLayout contentFrame;
    FrameLayout bannerFrame;
}
