/*
 * Orders Feed objects by the text getDisplayTitle returns, ignoring case; a null on either side
 * gives -1.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class ChannelNameComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Feed left = (Feed)lhs;
		Feed right = (Feed)rhs;
		return left != null &&
				right != null ?
						left.getDisplayTitle().compareToIgnoreCase(right.getDisplayTitle()) :
							-1;
	}
}
