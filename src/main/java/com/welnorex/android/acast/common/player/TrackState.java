/*
 * Mutable per-track settings and position shared between AudioPlayer and PlayerThread without
 * locking; position is read when playback starts.
 */
package com.welnorex.android.acast.common.player;

final class TrackState {
    String path;
    float  position;
    float  speed;
    float  pitch;
    float  rate;
    int    duration;
    
    private AudioPlayer owner;
    
    TrackState(AudioPlayer owner) {
        this.owner = owner;
    }
}
