/*
 * No-argument callback that PlayerThread invokes when a track finishes or fails.
 */
package com.welnorex.android.acast.common.player;

public interface PlaybackListener {
    void onEvent();
}
