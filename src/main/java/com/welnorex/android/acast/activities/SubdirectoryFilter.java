/*
 * FilenameFilter for directory listings that keeps only entries which are themselves directories.
 */
package com.welnorex.android.acast.activities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts directories only, whatever their name; plain files are rejected.
 */
final class SubdirectoryFilter implements FilenameFilter {

	SubdirectoryFilter() {
	}

	@Override
	public final boolean accept(File directory, String filename) {
		// A name alone cannot tell a directory from a file, so each entry is resolved against its
		// parent and checked on disk.
		File dir = new File(directory, filename);
		return dir.isDirectory();
	}
}
