/*
 * File filter that accepts only directories the app can write to, used for the second level of
 * folder browsing.
 */
package com.welnorex.android.acast.common.preference;

import java.io.File;
import java.io.FileFilter;

final class WritableDirFilter implements FileFilter {
	WritableDirFilter() {
	}

	@Override
	public final boolean accept(File file) {
		return file.isDirectory() && file.canWrite();
	}
}
