/*
 * Orders episodes by downloadedDate, oldest first, using Long.compare; a null on either side gives
 * -1.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class DownloadedDateComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Episode left = (Episode)lhs;
		Episode right = (Episode)rhs;
		return left != null && right != null ? Long.compare(left.downloadedDate, right.downloadedDate) : -1;
	}

}
