/*
 * Static helpers for lists of episodes: lookup by id, matching by pubDate and title, and growing
 * an episode's category text. The comparator fields are created once, when the class loads, and
 * then shared. Only pubDateComparator is public, and ItemFeedIdComparator reuses it to break ties.
 */
package com.welnorex.feed.model;

import com.welnorex.podcast.HttpUtils;

import java.util.Comparator;
import java.util.List;

public final class EpisodeUtils {
    private static Comparator titleComparator = new TitleComparator();
    private static Comparator categoriesComparator = new CategoriesComparator();
    private static Comparator idComparator = new IdComparator();
    private static Comparator sizeComparator = new SizeComparator();
    public static final Comparator pubDateComparator = new PubDateComparator();
    private static Comparator downloadedDateComparator = new DownloadedDateComparator();
    private static Comparator feedOrderComparator = new ItemFeedIdComparator();

    private EpisodeUtils() {}

    /**
     * Returns the first non-null episode whose episodeId equals id. A null list, an empty list or
     * no match gives null, and null entries are skipped.
     */
    public static Episode findById(List list, long id) {
        Episode episode = null;
        if(list != null) {
            int size = list.size();
            int i = 0;
            do {
                // Clearing episode on each pass makes the loop exit with null once the index runs
                // past the end.
                episode = null;
                if(i >= size)
                    break;
                episode = (Episode)list.get(i);
                if(episode != null && id == episode.episodeId)
                    break;
                i++;
            } while(true);
        }
        return episode;
    }

    /**
     * Scans from the start and returns the first element that isSameItem with item, or null if
     * none matches.
     */
    public static Episode findEqualItem(List list, Episode item) {
        int size = list.size();
        int i = 0;
        do {
            Episode candidate;
            if(i >= size) {
                candidate = null;
                return candidate;
            }

            candidate = (Episode)list.get(i);

            if(isSameItem(candidate, item))
                return candidate;

            i++;
        } while(true);
    }

    /**
     * Trims category, then appends it after ", " to any existing text, or uses it alone when there
     * is none. For example, "News" plus " Tech " becomes "News, Tech". A blank category leaves the
     * episode unchanged.
     */
    public static void appendCategory(Episode episode, String category) {
        if(episode != null) {
            String existing = episode.categories;
            category = category.trim();

            if(!HttpUtils.isNullOrEmpty(category)) {
                if(!HttpUtils.isNullOrEmpty(existing))
                    episode.categories = (new StringBuilder()).append(existing).append(", ").append(category).toString();
                else
                    episode.categories = category;
            }
        }
    }

    /**
     * Two episodes match only when both are non-null, their pubDate values are equal and their
     * titles are equal, case-sensitively. title is read only after the dates match.
     */
    private static boolean isSameItem(Episode first, Episode second) {
        boolean same = false;
        if (first != null && second != null) {
            same = false;
            if(first.pubDate == second.pubDate)
                same = first.title.equals(second.title);
        }
        return same;
    }

    /**
     * Returns true as soon as any element isSameItem with episode; a null list gives false.
     */
    public static boolean containsItem(List list, Episode episode) {
        if(list != null) {
            int size = list.size();
            for(int i = 0; i < size; i++)
                if(isSameItem(episode, (Episode)list.get(i)))
                    return true;
        }
        return false;
    }

}
