/* Stand-in for the error codes of an old ads library (obfuscated name), handed to a listener on a failed load. */
package com.google.ads;

public enum c {
	NETWORK_ERROR
}
