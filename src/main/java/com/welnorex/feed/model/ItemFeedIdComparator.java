/*
 * Groups episodes by feedId ascending and, within one feed, orders them by pubDate through
 * EpisodeUtils.pubDateComparator.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class ItemFeedIdComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Episode left = (Episode)lhs;
		Episode right = (Episode)rhs;
		int result;
		// A null on either side gives -1 before any field is read.
		if(left == null || right == null) {
			result = -1;
		} else {
			result = Long.compare(left.feedId, right.feedId);
			if(result == 0)
				result = EpisodeUtils.pubDateComparator.compare(left, right);
		}
		return result;
	}

}
