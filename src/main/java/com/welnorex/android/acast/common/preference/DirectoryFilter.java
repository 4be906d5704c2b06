/*
 * File filter that accepts only directories, used to list the top level of the file system.
 */
package com.welnorex.android.acast.common.preference;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
	DirectoryFilter() {
	}

	@Override
	public final boolean accept(File file) {
		return file.isDirectory();
	}
}
