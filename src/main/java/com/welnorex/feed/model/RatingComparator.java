/*
 * Orders Feed objects by rating ascending and treats a null rating as 0.0, so an unrated feed ties
 * with one rated 0.
 */
package com.welnorex.feed.model;

import java.util.Comparator;

final class RatingComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Feed left = (Feed)lhs;
		Feed right = (Feed)rhs;
		int result;
		// A null feed on either side gives -1 before any rating is read.
		if(left == null || right == null) {
			result = -1;
		} else {
			float leftRating = 0.0F;
			if(left.rating != null)
				leftRating = left.rating.floatValue();
			float rightRating = 0.0F;
			if(right.rating != null)
				rightRating = right.rating.floatValue();
			// Float.compare places NaN above every other value and -0.0 below 0.0.
			result = Float.compare(leftRating, rightRating);
		}
		return result;
	}
}
