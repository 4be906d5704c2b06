/*
 * Serializable counters of episodes by state. toString prints them as bracketed fields, with total
 * shown under the label sum.
 */
package com.welnorex.feed.model;

import com.welnorex.podcast.HttpUtils;

import java.io.Serializable;

public final class ItemCounts implements Serializable {
    public int bookmarked;
    public int completed;
    public int downloaded;
    public int total;
    public int newItems;

    @Override
    public final String toString() {
        // HttpUtils.concat receives the labels and the boxed values alternately, in output order.
        return HttpUtils.concat(new Object[] {
            "[bookmarked=", Integer.valueOf(bookmarked), "][completed=", Integer.valueOf(completed), "][downloaded=", Integer.valueOf(downloaded), "][sum=", Integer.valueOf(total), "][newitems=", Integer.valueOf(newItems), "]"
        });
    }
}
