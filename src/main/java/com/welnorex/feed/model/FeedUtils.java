/*
 * Static helpers and shared public comparators for Feed objects. They cover a title getter that
 * depends on type, building the category text, and a membership test by pubDate and title.
 */
package com.welnorex.feed.model;

import com.welnorex.podcast.HttpUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class FeedUtils {
    public static final Comparator nameComparator = new ChannelNameComparator();
    public static final Comparator reverseDateComparator = new ReversePubDateComparator();
    public static final Comparator sequenceComparator = new SequenceComparator();
    public static final Comparator ratingComparator = new RatingComparator();
    public static final Comparator categoryComparator = new ChannelCategoryComparator();

    /**
     * Returns feed.title only when type is 4, and null for every other type.
     */
    public static String getChannelTitle(Feed feed) {
        String title;
        if(feed.type == 4)
            title = feed.title;
        else
            title = null;
        return title;
    }

    /**
     * Uses the same joining rule as EpisodeUtils.appendCategory: the trimmed text goes after ", ",
     * or becomes the whole value when there is none yet. Blank input changes nothing, and unlike
     * the episode version this one does not check feed for null.
     */
    public static void appendCategory(Feed feed, String category) {
        String existing = feed.category;
        category = category.trim();
        if(!HttpUtils.isNullOrEmpty(category))
            if(!HttpUtils.isNullOrEmpty(existing))
                feed.category = (new StringBuilder()).append(existing).append(", ").append(category).toString();
            else
                feed.category = category;
    }

    /**
     * Stops at the first element whose pubDate and title equal the feed's. Null elements, or a
     * null feed, never match.
     */
    public static boolean containsChannel(List list, Feed feed) {
        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            Feed other = (Feed)iterator.next();
            boolean same;
            if(other == null || feed == null)
                same = false;
            else
                same = other.pubDate == feed.pubDate && other.title.equals(feed.title);
            if(same)
                return true;
        }
        return false;
    }

}
