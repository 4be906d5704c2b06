/*
 * Orders Pair objects alphabetically by their first element, ignoring case. Each argument must be
 * a Pair whose first element is a String, or the casts throw ClassCastException.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.feed.util.Pair;

import java.util.Comparator;

final class AlarmPreferenceComparator implements Comparator {
    private AlarmPreference parent;

    AlarmPreferenceComparator(AlarmPreference parent) {
        this.parent = parent;
    }

    @Override
    public int compare(Object o1, Object o2) {
        final Pair pair1 = (Pair) o1;
        final Pair pair2 = (Pair) o2;
        return ((String) pair1.first).compareToIgnoreCase((String) pair2.first);
    }
}
