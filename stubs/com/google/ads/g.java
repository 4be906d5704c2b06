/* Stand-in for the ad sizes of an old ads library (obfuscated name); a is the standard banner, in dp. */
package com.google.ads;

public final class g {

	public static final g a = new g(320, 50);

	final int width;
	final int height;

	private g(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
