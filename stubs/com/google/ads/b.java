/* Stand-in for the ad interface of an old ads library (obfuscated name): what a listener is handed on a received ad. */
package com.google.ads;

public interface b {
}
