/*
 * Wraps an id and a text in a Pair, using an empty string for null text so second is never null.
 */
package com.welnorex.feed.model;

import com.welnorex.feed.util.Pair;

public final class PairFactory {

    public static Pair create(long id, String text) {
        if(text == null)
            text = "";
        return new Pair(Long.valueOf(id), text);
    }

}
