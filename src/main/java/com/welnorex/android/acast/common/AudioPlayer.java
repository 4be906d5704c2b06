package com.welnorex.android.acast.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Convenience wrapper for the MediaPLayer.
 */
public class AudioPlayer implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnPreparedListener,
        OnSeekCompleteListener {

    /**
     * This class wraps two backends: mediaPlayer when playbackMode is 0 and streamPlayer when it
     * is 1. Every playback call goes to the backend chosen by playbackMode and does nothing while
     * active is false.
     */
    private static final String TAG = AudioPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;

    /**
     * Fully qualified because it shares its simple name with this class.
     */
    private com.welnorex.android.acast.common.player.AudioPlayer streamPlayer;

    /**
     * Only 0 (MediaPlayer) and 1 (stream player) are ever assigned.
     */
    private int playbackMode;

    private boolean active;

    /**
     * -1 means no source is loaded.
     */
    private long sourceId;

    /**
     * Each list holds one listener type. The add methods keep equal listeners out, and reset()
     * does not clear the lists, so listeners survive across loads.
     */
    private List seekListeners;

    private List preparedListeners;

    private List bufferingListeners;

    private List completionListeners;

    private List errorListeners;

    /**
     * Create a new audio player.
     */
    public AudioPlayer() {
        super();
        // This first MediaPlayer is released by the reset() that starts every load.
        mediaPlayer = new MediaPlayer();
        streamPlayer = new com.welnorex.android.acast.common.player.AudioPlayer();
        playbackMode = 0;
        active = false;
        sourceId = -1;
        seekListeners = new ArrayList();
        preparedListeners = new ArrayList();
        bufferingListeners = new ArrayList();
        completionListeners = new ArrayList();
        errorListeners = new ArrayList();

        // Wired once here, because the same stream player object is reused by every stream-mode
        // loadFile and only released, never replaced, by reset().
        streamPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
        streamPlayer.setOnErrorListener(new PlayerErrorListener(this));
    }

    /**
     * Gets the active status.
     * 
     * @return true if active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Jumps to a certain time in the playback.
     * 
     * @param time
     *            where to jump to
     * 
     * @return the active status
     */
    public final boolean seekTo(int time) {
        // Returns whether the seek was actually issued.
        if (active) {
            if (playbackMode == 1) {
                streamPlayer.seekTo(time);
            } else {
                mediaPlayer.seekTo(time);
            }
        }
        return active;
    }

    /**
     * Loads a URI.
     * 
     * @param context
     *            the context
     * @param uriAddress
     *            the URI
     * @param id
     *            the source ID
     * 
     * @return true if loading was successful
     */
    public final synchronized boolean loadUri(Context context, String uriAddress, long id) {

        // Reset the current player.
        reset();

        // Use regular mediaplayer for URIs.
        playbackMode = 0;
        // create() prepares synchronously and returns null on failure, which leaves the player
        // inactive.
        mediaPlayer = MediaPlayer.create(context, Uri.parse(uriAddress));

        active = mediaPlayer != null;

        if (active) {

            // Intercept the events.
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            // sourceId is set only on success; reset() has already set it back to -1.
            sourceId = id;
        }

        return active;
    }

    /**
     * Loads a local file.
     * 
     * @param context
     *            the context
     * @param fileName
     *            the file
     * @param id
     *            the source ID
     * @param duration
     *            the duration (0 if unknown)
     * @param useStreamPlayer
     *            if true then play the file with the stream player
     * @param speed
     *            the speed
     * 
     * @return if the file was loaded
     */
    public final synchronized boolean loadFile(Context context, String fileName, long id, int duration,
            boolean useStreamPlayer, float speed) {

        // Reset the current player.
        reset();

        try {

            File f = new File(fileName);
            // Handle missing file and/or zero length file.
            if (!f.exists() || f.length() == 0) {

                Logger.error(TAG, "File does not exist: " + fileName);

                return false;
            }
            if (useStreamPlayer) {

                // Use the stream player.
                playbackMode = 1;
                // Only the stream player uses duration and speed; the MediaPlayer path
                // ignores both.
                active = streamPlayer.init(fileName, duration, speed);
            } else {

                playbackMode = 0;
                mediaPlayer = new MediaPlayer();

                // Set the data source to be the file.
                mediaPlayer.setDataSource(context, Uri.fromFile(f));
                // prepare() blocks the caller and throws on an unplayable file; the catch below
                // then leaves active false.
                mediaPlayer.prepare();

                // Intercept the MediaPlayer events.
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);

                // This is always true here, since mediaPlayer was just assigned.
                active = mediaPlayer != null;

            }

            if (active) {

                sourceId = id;

            }
        } catch (Throwable t) {

            // Any failure leaves active false and sourceId -1, as reset() set them.
            Logger.errorWithThrowable(TAG, t.getMessage(), t);

        }
        return active;
    }

    /**
     * Adds a buffering listener to the collection.
     * 
     * @param listener
     *            the listener to add
     * 
     * @return the active status
     */
    public final boolean addBufferingListener(OnBufferingUpdateListener listener) {
        // Listeners are accepted only while active: an add before a successful load is dropped and
        // returns false. Duplicates are detected with equals().
        if (active) {

            // Only add missing listeners.
            for (Iterator i = bufferingListeners.iterator(); i.hasNext();) {
                OnBufferingUpdateListener oldListener = (OnBufferingUpdateListener) i.next();
                if (oldListener != null && oldListener.equals(listener)) {
                    return active;
                }
            }
            bufferingListeners.add(listener);
        }
        return active;
    }

    /**
     * Adds a completion listener to the collection.
     * 
     * @param listener
     *            the listener to add
     * 
     * @return the active status
     */
    public final boolean addCompletionListener(OnCompletionListener listener) {
        // Same rules as addBufferingListener: added only while active, and no duplicates.
        if (active) {

            // Only add missing listeners.
            for (Iterator i = completionListeners.iterator(); i.hasNext();) {
                OnCompletionListener oldListener = (OnCompletionListener) i.next();
                if (oldListener != null && oldListener.equals(listener)) {
                    return active;
                }
            }
            completionListeners.add(listener);
        }
        return active;
    }

    /**
     * Adds a error listener to the collection.
     * 
     * @param listener
     *            the listener to add
     * 
     * @return the active status
     */
    public final boolean addErrorListener(OnErrorListener listener) {
        // Same rules as addBufferingListener: added only while active, and no duplicates.
        if (active) {

            // Only add missing listeners.
            for (Iterator i = errorListeners.iterator(); i.hasNext();) {
                OnErrorListener oldListener = (OnErrorListener) i.next();
                if (oldListener != null && oldListener.equals(listener)) {
                    return active;
                }
            }
            errorListeners.add(listener);
        }
        return active;
    }

    /**
     * Adds a prepared listener to the collection.
     * 
     * @param listener
     *            the listener to add
     * 
     * @return the active status
     */
    public final boolean addPreparedListener(OnPreparedListener listener) {
        // Same rules as addBufferingListener: added only while active, and no duplicates.
        if (active) {

            // Only add missing listeners.
            for (Iterator i = preparedListeners.iterator(); i.hasNext();) {
                OnPreparedListener oldListener = (OnPreparedListener) i.next();
                if (oldListener != null && oldListener.equals(listener)) {
                    return active;
                }
            }
            preparedListeners.add(listener);
        }
        return active;
    }

    /**
     * Adds a seek completed listener to the collection.
     * 
     * @param listener
     *            the listener to add
     * 
     * @return the active status
     */
    public final boolean addSeekCompleteListener(OnSeekCompleteListener listener) {
        // Same rules as addBufferingListener: added only while active, and no duplicates.
        if (active) {

            // Only add missing listeners.
            for (Iterator i = seekListeners.iterator(); i.hasNext();) {
                OnSeekCompleteListener oldListener = (OnSeekCompleteListener) i.next();
                if (oldListener != null && oldListener.equals(listener)) {
                    return active;
                }
            }
            seekListeners.add(listener);
        }
        return active;
    }

    /**
     * Get the current source ID.
     * 
     * @return the source ID or -1 if none
     */
    public final long getSourceId() {
        if (active) {
            return sourceId;
        } else {
            return -1;
        }
    }

    /**
     * Get the current playback position.
     * 
     * @return the current position or 0 if it can't be obtained
     */
    public final int getCurrentPosition() {
        if (active) {
            if (playbackMode == 1) {
                return streamPlayer.getCurrentPosition();
            } else {
                return mediaPlayer.getCurrentPosition();
            }
        }
        return 0;
    }

    /**
     * Get the duration of the current playback.
     * 
     * @return the duration or 0 if it can't be obtained
     */
    public final int getDuration() {
        if (active) {
            if (playbackMode == 1) {
                return streamPlayer.getDuration();
            } else {
                return mediaPlayer.getDuration();
            }
        }
        return 0;
    }

    /**
     * Gets the player's active state.
     * 
     * @return true if the player is actively playing
     */
    public final boolean isPlaying() {
        if (active) {
            if (playbackMode == 1) {
                return streamPlayer.isPlaying();
            } else {
                return mediaPlayer.isPlaying();
            }
        } else {
            return false;
        }
    }

    /**
     * Pauses the current track.
     * 
     * @return the active status
     */
    public final boolean pause() {
        if (active) {
            if (playbackMode == 1) {
                streamPlayer.pause();
            } else {
                mediaPlayer.pause();
            }
        }
        return active;

    }

    /**
     * Starts or resumes playback.
     * 
     * @return the active status
     */
    public final boolean start() {
        if (active) {
            if (playbackMode == 1) {
                streamPlayer.start();
            } else {
                mediaPlayer.start();
            }
        }
        return active;

    }

    /**
     * Resets the audio player.
     */
    public final void reset() {

        // Cleared first, so the getters return their defaults even if the cleanup below throws.
        active = false;
        sourceId = -1;
        try {
            if (mediaPlayer != null) {

                // Stop or pause the player.
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.stop();
                    }
                } catch (IllegalStateException e) {
                    // An idle, initialised or failed player has nothing to stop; reset and
                    // release below take any state.
                }

                // Reset the player.
                mediaPlayer.reset();

                // Always release the stopped player after stopping.
                mediaPlayer.release();

                // Free up resources.
                mediaPlayer = null;
            }
            if (streamPlayer != null) {
                // The stream player is released but kept, because the next stream-mode loadFile
                // reuses it.
                streamPlayer.release();
            }
        } catch (Throwable t) {
            Logger.errorWithThrowable(TAG, t.getMessage(), t);
        }
    }

    /**
     * Resets the audio player and stops the stream player.
     */
    public final void release() {

        // Reset the audio player.
        reset();
        // After this the stream player is gone: a later release() throws, and a later stream-mode
        // loadFile fails into its catch.
        streamPlayer.stop();
        streamPlayer = null;
    }

    /**
     * {@inheritDoc}
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Call all the listeners.
        for (Iterator i = bufferingListeners.iterator(); i.hasNext();) {
            OnBufferingUpdateListener listener = (OnBufferingUpdateListener) i.next();
            if (listener != null) {
                listener.onBufferingUpdate(mp, percent);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    public void onCompletion(MediaPlayer mp) {
        // The log records only whether mp is present; listeners receive mp exactly as passed in.
        Logger.debug(TAG, "onCompletion mp=" + (mp != null));

        // Call all the listeners.
        for (Iterator i = completionListeners.iterator(); i.hasNext();) {
            OnCompletionListener listener = (OnCompletionListener) i.next();
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug(TAG, "onError what=" + what + " extra=" + extra + " mp=" + mp);

        // Every listener is called even after one returns true. If none returns true, MediaPlayer
        // goes on to call onCompletion.
        boolean error = false;

        // Call all the listeners.
        for (Iterator i = errorListeners.iterator(); i.hasNext();) {
            OnErrorListener listener = (OnErrorListener) i.next();
            if (listener != null) {
                if (listener.onError(mp, what, extra)) {
                    error = true;
                }
            }
        }
        return error;
    }

    /**
     * {@inheritDoc}
     */
    public void onPrepared(MediaPlayer mp) {
        // Call all the listeners.
        for (Iterator i = preparedListeners.iterator(); i.hasNext();) {
            OnPreparedListener listener = (OnPreparedListener) i.next();
            if (listener != null) {
                listener.onPrepared(mp);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onSeekComplete(MediaPlayer mp) {
        // Call all the listeners.
        for (Iterator i = seekListeners.iterator(); i.hasNext();) {
            OnSeekCompleteListener listener = (OnSeekCompleteListener) i.next();
            if (listener != null) {
                listener.onSeekComplete(mp);
            }
        }
    }
}
