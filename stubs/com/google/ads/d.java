/* Stand-in for the ad request of an old ads library (obfuscated name). */
package com.google.ads;

public class d {
}
