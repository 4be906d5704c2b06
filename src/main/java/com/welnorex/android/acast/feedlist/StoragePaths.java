/*
 * Builds file paths under one root directory. setRoot keeps the root ending in the platform
 * separator, so names can be appended directly.
 */
package com.welnorex.android.acast.feedlist;

import android.os.Environment;

import com.welnorex.podcast.HttpUtils;

import java.io.File;

public final class StoragePaths {
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + "acast" + File.separator;

	private String root;

	public StoragePaths(String root) {
		// A null or empty root falls back to the acast folder on external storage.
		setRoot(!HttpUtils.isNullOrEmpty(root) ? root : ROOT_DIR);
	}

	public final String getRoot() {
		return root;
	}

	/**
	 * A separator follows dirName, but the extension is appended as given, so callers must supply
	 * its dot, for example .mp3.
	 */
	public final String buildPath(String dirName, String fileName, String extension) {
		// Slashes are stripped from fileName so it cannot add directories. The whole path is then
		// sanitized.
		String path = HttpUtils.concat(new Object[]{root, dirName, File.separator, HttpUtils.stripSlashes(fileName), extension});
		return HttpUtils.sanitizeFileName(path);
	}

	public final void setRoot(String root) {
		// For example, /sdcard/x becomes /sdcard/x/ while /sdcard/x/ is kept, so the getters below
		// never double the separator.
		this.root = !root.endsWith(File.separator) ? root + File.separator : root;
	}

	public final String getNoMediaPath() {
		return root + ".nomedia";
	}

	public final File getTempIconFile() {
		return new File(root + "tempicon");
	}

	public final File getBackupXmlFile() {
		return new File(root + "acastbackup.xml");
	}

	public final File getBackupOpmlFile() {
		return new File(root + "backup.opml");
	}

	public final File getOpmlFile() {
		return new File(root + "acast.opml");
	}

	public final File getErrorLogFile() {
		return new File(root + "error.txt");
	}

	public final File getErrorBackupFile() {
		return new File(root + "error_backup.txt");
	}
}
