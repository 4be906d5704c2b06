/*
 * Plain holder of filter settings; flags holds 22 booleans that are read and written by fixed
 * index.
 */
package com.welnorex.android.acast.activities;

final class FilterState
{   
    int sortMode;
    boolean sortDescending;
    int sortPosition;
    boolean[] flags = new boolean[22];
	String source;
	String language;
	String genre;

	FilterState() { }
}
