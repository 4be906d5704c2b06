/*
 * Stream properties taken from the first decoded frame: sample rate, channel count, milliseconds
 * per byte.
 */
package com.welnorex.android.acast.common.player;

final class StreamFormat {
    int   sampleRate;
    float frameDuration;
    int   channels;
}
