/*
 * Callback that receives one selected position as an int.
 */
package com.welnorex.android.acast.common;

public interface IndexCallback {
    void onIndexSelected(int selectedIndex);
}
