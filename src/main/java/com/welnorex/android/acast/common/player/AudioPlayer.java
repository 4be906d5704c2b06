package com.welnorex.android.acast.common.player;

import android.util.Log;

import com.welnorex.android.acast.common.Worker;
import com.welnorex.podcast.HttpUtils;

import java.io.IOException;

/**
 * Plays an mp3 file through AudioTrack on a background thread, with speed,
 * pitch and rate applied by Sonic.
 */
public class AudioPlayer {

    static final String  TAG              = AudioPlayer.class.getSimpleName();
    boolean              playing          = false;
    TrackState           state            = new TrackState(this);
    private Worker       thread;
    Mp3InputStream       decoder;
    PlaybackListener     completionListener;
    PlaybackListener     errorListener;

    /**
     * creates a new player
     */
    public AudioPlayer() {
        Log.v(TAG, "Constructor");
        thread = new PlayerThread(this, TAG);
    }

    /**
     * Start the player, but initially user must call init().
     */
    public final void start() {
        Log.v(TAG, "start");
        // Message 0 is the only one PlayerThread acts on. It plays from state.position.
        thread.sendMessage(0);
    }

    /**
     * seek to the specified position. calls pause first, if playing
     */
    public final void seekTo(float fpos) {
        Log.v(TAG, "seekTo");
        boolean playing = this.playing;
        // pause only clears the flag that stops the playback loop. start then reopens the decoder
        // at the new position.
        if (playing) {
            pause();
        }
        state.position = fpos;
        if (playing) {
            start();
        }
    }

    /**
     * add listener that will be invoked when playback completes successfully
     */
    public final void setOnCompletionListener(PlaybackListener ml) {
        Log.v(TAG, "setOnCompletionListener: " + ml);
        this.completionListener = ml;
    }

    /**
     * initializes the player with the specified track. this does not start
     * playback.
     * 
     * @param path the file to play
     * @param duration the total duration (0 if unknown)
     * @param speed the playback speed
     * @return true if the file exists
     */
    public final boolean init(String path, int duration, float speed) {
        // A duration of 0 makes PlayerThread estimate it from the file size on the next start.
        // Pitch and rate always reset to 1.
        Log.v(TAG, "init");
        state.path = path;
        state.duration = duration;
        state.position = 0;
        state.speed = speed;
        state.pitch = 1;
        state.rate = 1;
        return HttpUtils.fileExists(path);
    }

    /**
     * pause playback
     */
    public final void pause() {
        Log.v(TAG, "pause");
        // The position must be read before playing is cleared. getCurrentPosition only asks the
        // decoder while playing.
        state.position = getCurrentPosition();
        playing = false;
    }

    /**
     * Add listener that will be invoked when playback fails.
     */
    public final void setOnErrorListener(PlaybackListener ml) {
        Log.v(TAG, "setOnErrorListener: " + ml);
        this.errorListener = ml;
    }

    /**
     * returns the current position
     */
    public final int getCurrentPosition() {
        // While playing, the position comes from the frames read. Otherwise it is the position
        // saved by pause or seekTo.
        int pos = playing ? (decoder != null ? (int) decoder.getPosition() : (int) state.position) : (int) state.position;
        Log.v(TAG, "getCurrentPosition: " + pos);
        return pos;
    }

    /**
     * returns the stated or estimated duration of the track, can be
     * incorrect.
     */
    public final int getDuration() {
        Log.v(TAG, "getDuration: " + state.duration);
        return (int) state.duration;
    }

    /**
     * Returns true if is playing; a call to pause should make this false
     */
    public final boolean isPlaying() {
        return playing;
    }

    /**
     * calls pause(), and closes any internal streams
     */
    public final void release() {
        // pause runs first so the reached position is kept in state before the decoder closes.
        if (decoder != null) {
            try {
                pause();
                decoder.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * stops the background thread.
     */
    public final void stop() {
        thread.terminate();
    }

} // class
