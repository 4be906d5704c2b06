/*
 * Checks Mp3InputStream's decoding and AudioPlayer's speed-changed playback against two sample MP3
 * files. The decoding tests read a stream to its end and compare the PCM byte count with the
 * clip's length at 4 bytes per output frame. The offset test compares a full read with one started
 * at 750. play runs AudioPlayer until its completion or error listener fires, counting the bytes
 * written to the shadow AudioTrack.
 */
package com.welnorex.android.acast.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Decoding and speed-changed playback of an MP3 file (src/test/data/tone.mp3: 1.5 s sweep, mono, 32 kHz, MPEG-1 layer III at
 * 32 kbit/s, made with lame -m m -b 32 -t; tone16.mp3: 0.5 s of 440 Hz, mono, 16 kHz, MPEG-2 layer III at 16 kbit/s,
 * made with lame -m m -b 16 -t). Outside src/test/resources, which Maven filters as text.
 */
@RunWith(RobolectricTestRunner.class)
public class Mp3PlaybackTest {

	/**
	 * The absolute path is resolved against the working directory, so the tests must run from the
	 * module root.
	 */
	private static final String MP3 = new File("src/test/data/tone.mp3").getAbsolutePath();

	/** 16-bit stereo PCM (mono is spread to both channels) */
	private static final int BYTES_PER_SECOND = 32000 * 4;

	@Test
	public void decodesTheFileToPcm() throws Exception {
		Mp3InputStream in = new Mp3InputStream(new FileInputStream(MP3), 0);
		assertEquals(32000, in.getSampleRate());
		long bytes = readAll(in);
		// 1.5 s plus the encoder's delay and padding
		assertEquals(1.5 * BYTES_PER_SECOND, bytes, 0.1 * BYTES_PER_SECOND);
	}

	/** MPEG-2 frames hold 576 samples, not the 1152 of the decoder's whole buffer; mono goes to both channels */
	@Test
	public void monoLowerRateFileGivesEachSampleOnceOnBothChannels() throws Exception {
		// The second argument is the start offset; 0 decodes from the first frame.
		Mp3InputStream in = new Mp3InputStream(new FileInputStream(new File("src/test/data/tone16.mp3").getAbsolutePath()), 0);
		assertEquals(16000, in.getSampleRate());
		java.io.ByteArrayOutputStream pcm = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer, 0, buffer.length)) > 0) {
			pcm.write(buffer, 0, n);
		}
		in.close();
		byte[] bytes = pcm.toByteArray();
		// 0.5 s plus the encoder's delay and padding
		assertEquals(0.5 * 16000 * 4, bytes.length, 0.1 * 16000 * 4);
		// Each 4-byte step is one stereo frame: bytes i and i+1 hold the left sample, i+2 and i+3
		// the right one. Equal pairs mean the mono sample was copied to both channels.
		for (int i = 0; i < bytes.length; i += 4) {
			assertTrue("left and right differ at " + i, bytes[i] == bytes[i + 2] && bytes[i + 1] == bytes[i + 3]);
		}
	}

	@Test
	public void startingHalfWaySkipsTheFramesBefore() throws Exception {
		long all = readAll(new Mp3InputStream(new FileInputStream(MP3), 0));
		long fromMiddle = readAll(new Mp3InputStream(new FileInputStream(MP3), 750f));
		// the first frames after the skipped ones lack their bit reservoir and give no samples (about 0.1 s)
		assertEquals(all - 0.85 * BYTES_PER_SECOND, fromMiddle, 0.05 * BYTES_PER_SECOND);
	}

	@Test
	public void doubleSpeedWritesHalfThePcm() throws Exception {
		long normal = play(1f);
		long fast = play(2f);
		assertEquals(1.5 * BYTES_PER_SECOND, normal, 0.1 * BYTES_PER_SECOND);
		// The normal run must be near 192000 bytes, and the double-speed run must be half of it
		// within 0.02.
		assertEquals(0.5, (double) fast / normal, 0.02);
	}

	private static long readAll(Mp3InputStream in) throws Exception {
		byte[] buffer = new byte[4096];
		long total = 0;
		int n;
		// The loop ends on 0 or -1, whichever the stream returns at its end.
		while ((n = in.read(buffer, 0, buffer.length)) > 0) {
			total += n;
		}
		in.close();
		return total;
	}

	/** plays the file through AudioPlayer to its end and counts the bytes written to the AudioTrack */
	private static long play(float speed) throws Exception {
		// The counters are atomic because the listeners fire during playback while the test thread
		// waits on the latch.
		final AtomicLong written = new AtomicLong();
		ShadowAudioTrack.OnAudioDataWrittenListener counter = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
				written.addAndGet(data.length);
			}
		};
		// One latch serves both outcomes: the error listener also counts down so a failure ends
		// the wait at once, and errors tells the two apart.
		final CountDownLatch completed = new CountDownLatch(1);
		final AtomicLong errors = new AtomicLong();
		ShadowAudioTrack.addAudioDataListener(counter);
		AudioPlayer player = new AudioPlayer();
		try {
			player.setOnCompletionListener(new PlaybackListener() {
				public void onEvent() {
					completed.countDown();
				}
			});
			player.setOnErrorListener(new PlaybackListener() {
				public void onEvent() {
					errors.incrementAndGet();
					completed.countDown();
				}
			});
			// init must succeed before start, or the assertion fails before playback begins.
			assertTrue(player.init(MP3, 0, speed));
			player.start();
			// The 30 s bound makes a hung player fail the test instead of blocking it.
			assertTrue("playback did not end", completed.await(30, TimeUnit.SECONDS));
			assertEquals("playback failed", 0, errors.get());
			return written.get();
		} finally {
			player.stop();
			// The audio-data listener is registered statically on the shadow, so removing it keeps
			// a later play call from adding bytes to this counter.
			ShadowAudioTrack.removeAudioDataListener(counter);
		}
	}
}
