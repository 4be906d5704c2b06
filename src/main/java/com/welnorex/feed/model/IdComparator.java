/*
 * Orders episodes by episodeId ascending using Long.compare; a null on either side gives -1.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class IdComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Episode left = (Episode)lhs;
		Episode right = (Episode)rhs;
		return left != null && right != null ? Long.compare(left.episodeId, right.episodeId) : -1;
	}
}
