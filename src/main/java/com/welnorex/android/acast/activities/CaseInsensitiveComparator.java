/*
 * Orders two String objects alphabetically, ignoring case; any argument that is not a String fails
 * with a ClassCastException.
 */
package com.welnorex.android.acast.activities;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {

	private FileListAdapter feedSource;

	CaseInsensitiveComparator(FileListAdapter feedSource) {
		this.feedSource = feedSource;
	}

	@Override
	public final int compare(Object arg0, Object arg1) {
		return ((String) arg0).compareToIgnoreCase((String) arg1);
	}

}
