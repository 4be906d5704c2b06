/*
 * Icon file name, prefixed with the platform separator for appending to a directory.
 */
package com.welnorex.android.acast.feedlist;

import java.io.File;

public final class IconFileNames {
	public static final String iconFileName =
		File.separator + "icon.png";
}
