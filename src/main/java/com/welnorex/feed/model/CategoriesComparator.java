/*
 * Orders episodes by their categories text, ignoring case; a null episode or null categories on
 * either side gives -1.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class CategoriesComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Episode left = (Episode)lhs;
		Episode right = (Episode)rhs;
		return left != null &&
				right != null &&
				left.categories != null &&
				right.categories != null ?
						left.categories.compareToIgnoreCase(right.categories) :
							-1;
	}
}
