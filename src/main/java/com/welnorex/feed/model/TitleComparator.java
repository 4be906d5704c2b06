/*
 * Orders episodes by title, ignoring case; a null episode on either side gives -1.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class TitleComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Episode left = (Episode)lhs;
		Episode right = (Episode)rhs;
		return left != null &&
				right != null ?
						left.title.compareToIgnoreCase(right.title) :
							-1;
	}

}
