/*
 * Runs one playback pass for an AudioPlayer on a worker thread. It decodes the file from the
 * stored position, passes the PCM through Sonic for speed, pitch and rate, and streams the result
 * to an AudioTrack. The pass ends at end of stream, when pause clears the playing flag, or on an
 * exception. It always releases the track and the decoder and clears the flag.
 */
package com.welnorex.android.acast.common.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welnorex.android.acast.common.Worker;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.io.FileInputStream;

import org.vinuxproject.sonic.Sonic;

final class PlayerThread extends Worker {
    
    private AudioPlayer player;
    
    PlayerThread(AudioPlayer player, String name) {
        super(name, false);
        this.player = player;
    }

    /**
     * plays the current track until it ends or playback is paused
     */
    @Override
    protected final void handleMessage(int what) {
        // Only message 0, the one AudioPlayer.start sends, starts playback; any other value is
        // ignored.
        if (what != 0) {
            return;
        }
        Log.v(AudioPlayer.TAG, "startBlocking");
        player.playing = true;
        AudioTrack track = null;
        Sonic sonic;
        // Stereo is fixed because Mp3InputStream widens mono frames to stereo bytes before they
        // reach this loop.
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        // The labelled do-while(false) exists only so a pause can break out past the completion
        // callback and still reach the cleanup below.
        playback: do {
            try {
                // The stored position is handed to the decoder, which skips whole frames until
                // their summed length passes it; that is how seeking and resuming work.
                player.decoder = new Mp3InputStream(new FileInputStream(player.state.path), player.state.position);
                if (player.state.duration == 0) {
                    float frameDuration = player.decoder.getFrameDuration();
                    // frameDuration is milliseconds per byte, so multiplying by the file size
                    // estimates the length. For example, 26 ms per 416-byte frame gives 0.0625,
                    // and a 4,000,000-byte file gives 250,000 ms.
                    player.state.duration = (int) ((frameDuration * new File(player.state.path).length()));
                }
                float speed = player.state.speed;
                float pitch = player.state.pitch;
                float rate = player.state.rate;
                
                int sampleRate = player.decoder.getSampleRate();
                int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                // A buffer of four times the minimum size gives the writer slack between Sonic
                // outputs.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize * 4,
                        AudioTrack.MODE_STREAM);
                track.play();
                
                sonic = new Sonic(sampleRate);
                byte[] inBuffer = new byte[4096];
                byte[] outBuffer = new byte[2048];
                int numRead = 0;
                
                sonic.setSpeed(speed);
                sonic.setPitch(pitch);
                sonic.setRate(rate);
                
                do {
                    // Once read returns 0 or less, Sonic is flushed so its buffered tail is still
                    // played before the loop ends.
                    numRead = player.decoder.read(inBuffer, 0, inBuffer.length);
                    if (numRead > 0) {
                        sonic.putBytes(inBuffer, numRead);
                    } else {
                        sonic.flush();
                    }
                    int available = sonic.availableBytes();
                    if (available > 0) {
                        if (outBuffer.length < available) {
                            // Doubling on growth lets a chunk of 3000 bytes allocate 6000 and
                            // absorb somewhat larger ones without reallocating.
                            outBuffer = new byte[available * 2];
                        }
                        sonic.receiveBytes(outBuffer, available);
                        track.write(outBuffer, 0, available);
                    }
                    // Checked after each write, so a pause takes effect within one chunk and skips
                    // the completion listener.
                    if (!player.playing) {
                        Log.v(AudioPlayer.TAG, "pausing/canceling playback!");
                        break playback;
                    }
                } while (numRead > 0);
                Log.i(AudioPlayer.TAG, "audio complete");
                if (player.completionListener != null) {
                    Log.v(AudioPlayer.TAG, "onEvent");
                    player.completionListener.onEvent();
                }
            } catch (Exception e) {
                Log.e(AudioPlayer.TAG, e.getMessage(), e);
                if (player.errorListener != null) {
                    player.errorListener.onEvent();
                }
            }
        } while (false);
        // The track is null when the failure came before it was created.
        if (track != null) {
            track.flush();
            track.stop();
            track.release();
        }
        HttpUtils.closeQuietly(player.decoder);
        player.playing = false;                        
    }

    
}
