/*
 * Plain holder for six package-access Button references; the fields are declared out of numeric
 * order, so look each one up by name.
 */
package com.welnorex.android.acast.activities;

import android.widget.Button;

/**
 * References to the playlist's memory buttons p1..p6 (memoryButton1..6); each field starts null.
 */
public final class PlaylistMemoryButtons {

    Button memoryButton1;
    Button memoryButton2;
    Button memoryButton4;
    Button memoryButton3;
    Button memoryButton6;
    Button memoryButton5;
}
