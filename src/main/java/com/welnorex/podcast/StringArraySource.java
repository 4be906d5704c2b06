package com.welnorex.podcast;

/**
 * Source of an array of strings.
 */
public interface StringArraySource {
	/**
	 * Return an array of Strings.
	 */
	String[] getValues();
}
