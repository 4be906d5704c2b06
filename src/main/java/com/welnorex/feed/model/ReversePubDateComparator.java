/*
 * Orders Feed objects by pubDate, newest first, because right is compared against left.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class ReversePubDateComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Feed left = (Feed)lhs;
		Feed right = (Feed)rhs;
		return Long.valueOf(right.pubDate).compareTo(left.pubDate);
	}

}
