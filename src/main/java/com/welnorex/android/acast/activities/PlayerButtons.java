package com.welnorex.android.acast.activities;

import android.widget.Button;

/**
 * References to the player's transport buttons; each field starts null.
 */
public final class PlayerButtons {

    Button backButton;
    Button forwardButton;
    Button playButton;
    Button rewindButton;
    Button skipButton;
    Button stopButton;
}
