package com.welnorex.android.acast.common.player;

import android.util.Log;

import com.welnorex.podcast.HttpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;

/**
 * Stream of 16-bit PCM data decoded from an mp3 stream with jl (Java Layer).
 * Frames before the requested start position are skipped without decoding.
 */
public class Mp3InputStream extends InputStream {

    private static final String    TAG        = Mp3InputStream.class.getSimpleName();

    /**
     * One buffer is shared by all chunks. Each decode overwrites the bytes of the previous chunk,
     * which is closed first.
     */
    private Bitstream              bitstream;
    private InputStream            source;
    private Decoder                frameDecoder;
    private ByteArrayInputStream   chunk;
    private StreamFormat           format;
    private byte[]                 buffer     = new byte[32768];
    /** position to start decoding at */
    private float                  seekTarget = 0f;
    /** position reached so far, summed from the frame headers */
    private float                  elapsed;

    public Mp3InputStream(InputStream inputStream, float seekTo) {
        this.source = new BufferedInputStream(inputStream, 8 * 1024);
        // Frames before seekTo are skipped without decoding. elapsed counts from the start of the
        // stream.
        this.seekTarget = seekTo;
        this.elapsed = 0;
        this.bitstream = new Bitstream(inputStream);
        this.frameDecoder = new Decoder();
        // The first chunk is decoded here, so getSampleRate and getFrameDuration are valid right
        // after construction.
        chunk = decodeChunk();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * decodes a single chunk of pcm data, reposition if necessary
     */
    private ByteArrayInputStream decodeChunk() {
        try {
            Header header;
            if ((header = bitstream.readFrame()) != null) {

                // elapsed includes the frame about to be decoded, so the position is the end of
                // the last decoded frame.
                elapsed += header.ms_per_frame();

                // seeking
                while (seekTarget > elapsed) {
                    bitstream.closeFrame();
                    if ((header = bitstream.readFrame()) == null) {
                        Log.w(TAG, "seeking: no frame");
                        // If the stream ends before the seek target, there is no chunk and every
                        // read returns 0.
                        return null;
                    }
                    elapsed += header.ms_per_frame();
                }

                javazoom.jl.decoder.SampleBuffer output = (javazoom.jl.decoder.SampleBuffer) frameDecoder.decodeFrame(header, bitstream);
                // The format comes from the first decoded frame only. Later frames are assumed to
                // match it.
                if (format == null) {
                    format = new StreamFormat();
                    format.sampleRate = output.getSampleFrequency();
                    format.channels = output.getChannelCount();
                    format.frameDuration = header.ms_per_frame() / header.framesize;
                    Log.i(TAG, "settings.frequency=" + format.sampleRate + " settings.channels="
                            + format.channels);
                }
                // getBuffer() always holds 2304 shorts; only the first getBufferLength() are this frame's.
                short[] decodedFrame = java.util.Arrays.copyOf(output.getBuffer(), output.getBufferLength());
                int decodedFrameLength = format.channels == 2 ? HttpUtils.samplesToBytes(
                        decodedFrame, buffer) : HttpUtils.monoToStereoBytes(decodedFrame, buffer);
                bitstream.closeFrame();
                if (decodedFrameLength == 0) {
                    // after a seek the first frames lack their skipped bit reservoir and give no samples
                    return decodeChunk();
                }
                return new ByteArrayInputStream(buffer, 0, decodedFrameLength);
            }
        } catch (Exception e) {
            // Decode errors are logged and treated like the end of the stream.
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /** returns the position reached in the stream */
    public final float getPosition() {
        return elapsed;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() {
        return chunk != null ? chunk.available() : 0;
    }

    /** returns the stream sample rate */
    public final int getSampleRate() {
        // This returns -1 if no frame has been decoded.
        return format != null ? format.sampleRate : -1;
    }

    /** returns the factor used to estimate the track duration from the file size */
    public final float getFrameDuration() {
        return format != null ? format.frameDuration : 0;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        try {
            // Errors from closing the bitstream are ignored so the chunk and the source still get
            // closed.
            bitstream.close();
        } catch (Exception ignored) {
            // ignored
        }
        closeQuietly(chunk);
        closeQuietly(source);
        super.close();
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() {
        if (chunk == null || chunk.available() == 0) {
            closeQuietly(chunk);
            chunk = decodeChunk();
        }
        return chunk != null ? chunk.read() : -1;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        if (chunk == null || chunk.available() == 0) {
            closeQuietly(chunk);
            chunk = decodeChunk();
        }
        return chunk != null ? chunk.read(buffer) : -1;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (chunk == null || chunk.available() == 0) {
            closeQuietly(chunk);
            chunk = decodeChunk();
        }
        // When no chunk can be decoded this returns -1. PlayerThread treats anything below 1 as
        // the end of the track.
        return chunk != null ? chunk.read(buffer, offset, length) : -1;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) {
        for (int i = 0; i < n; i++) {
            if (read() < 0) {
                return i;
            }
        }
        return n;
    }

} // class
