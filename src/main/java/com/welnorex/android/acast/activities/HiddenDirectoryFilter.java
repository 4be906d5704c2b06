package com.welnorex.android.acast.activities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts directories only, whatever their name; plain files are rejected.
 */
final class HiddenDirectoryFilter implements FilenameFilter {

	HiddenDirectoryFilter() {
	}

	@Override
	public final boolean accept(File direcory, String filename) {
		File dir = new File(direcory, filename);
		return dir.isDirectory();
	}
}
