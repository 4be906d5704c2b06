package com.welnorex.android.acast.common;

import java.util.Comparator;

/**
 * Comparator that puts All first in a list before the
 * natural ordering
 */
final class AllFirstComparator implements Comparator {
    @Override
    public final int compare(Object object, Object object1) {
        // Matching is case-sensitive, so only "All" sorts first. Other strings compare ignoring
        // case.
        String s1 = (String) object;
        String s2 = (String) object1;
        if ("All".equals(s1)) {
            return "All".equals(s2) ? 0 : -1;
        } else  if ("All".equals(s2)) {
            return 1;
        } else {
            return s1.compareToIgnoreCase(s2);
        }
    }
}
