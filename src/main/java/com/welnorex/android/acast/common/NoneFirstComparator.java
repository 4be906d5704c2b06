/*
 * Orders strings so that "None" comes first and the rest follow case-insensitively; both arguments
 * must be Strings or the cast throws.
 */
package com.welnorex.android.acast.common;

import java.util.Comparator;

final class NoneFirstComparator implements Comparator {
    @Override
    public final int compare(Object object, Object object1) {
        String s1 = (String) object;
        String s2 = (String) object1;
        if ("None".equals(s1)) {
            return -1;
        } else  if ("None".equals(s2)) {
            return 1;
        } else {
            return s1.compareToIgnoreCase(s2);
        }
    }
}
