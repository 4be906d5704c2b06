/*
 * Orders Feed objects by id ascending; a null on either side gives -1.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class SequenceComparator implements Comparator {
	@Override
	public final int compare(Object lhs, Object rhs) {
		Feed left = (Feed)lhs;
		Feed right = (Feed)rhs;
		return left == null ||
				right == null ?
						-1 :
							Long.compare(left.id, right.id);
	}
}
