/* Stand-in for the ad listener of an old ads library (obfuscated name). */
package com.google.ads;

public interface e {

	/** an ad was received */
	void a(b ad);

	/** no ad could be loaded */
	void a(c errorCode);
}
