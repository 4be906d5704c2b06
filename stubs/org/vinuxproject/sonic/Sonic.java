/*
 * Stand-in for the JNI Sonic wrapper (org.vinuxproject.sonic): speeds up, slows down and re-pitches 16-bit
 * stereo PCM by handing on to the pure-Java Sonic of Debian's libsonic-java (sonic.Sonic).
 */
package org.vinuxproject.sonic;

public class Sonic {

	private static final int CHANNELS = 2;

	private final sonic.Sonic sonic;

	public Sonic(int sampleRate) {
		sonic = new sonic.Sonic(sampleRate, CHANNELS);
	}

	public void setSpeed(float speed) {
		sonic.setSpeed(speed);
	}

	public void setPitch(float pitch) {
		sonic.setPitch(pitch);
	}

	public void setRate(float rate) {
		sonic.setRate(rate);
	}

	/** adds len bytes of 16-bit little-endian samples */
	public void putBytes(byte[] buffer, int len) {
		sonic.writeBytesToStream(buffer, len);
	}

	/** processes the samples still held, so they can be received */
	public void flush() {
		sonic.flushStream();
	}

	/** bytes ready to be received */
	public int availableBytes() {
		return sonic.samplesAvailable() * CHANNELS * 2;
	}

	/** receives up to len bytes, returning the number received */
	public int receiveBytes(byte[] buffer, int len) {
		return sonic.readBytesFromStream(buffer, len);
	}
}
