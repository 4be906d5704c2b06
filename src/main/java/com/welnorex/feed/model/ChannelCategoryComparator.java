/*
 * Orders Feed objects that arrive as raw Objects; an argument that is not a Feed fails its cast
 * with ClassCastException before any comparison.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

/**
 * Orders by categories, case-sensitive, with null treated as "" so it sorts first. Ties fall back
 * to display title.
 */
final class ChannelCategoryComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Feed left = (Feed)lhs;
		Feed right = (Feed)rhs;
		int result;
		// -1 whenever either feed is null.
		if(left == null || right == null) {
			result = -1;
		} else {
			String leftCategories = "";
			if(left.category != null)
		        leftCategories = left.category;
			String rightCategories = "";
			if(right.category != null)
		        rightCategories = right.category;
			// String.compareTo compares char codes, so "News" sorts before "music" ('N' is 78, 'm'
			// is 109), and a null category, compared as "", sorts before both.
			result = leftCategories.compareTo(rightCategories);
			if(result == 0)
				result = FeedUtils.nameComparator.compare(left, right);
		}
		return result;
	}
}
