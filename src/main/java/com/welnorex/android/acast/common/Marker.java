/*
 * Declares an empty interface with no methods at all.
 */
package com.welnorex.android.acast.common;

public interface Marker {}
