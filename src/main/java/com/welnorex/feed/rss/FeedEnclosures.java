/*
 * Orders parsed episodes and caps their count, and turns an enclosure URL into an episode's media
 * URI and local cache state. For radio streams fillEnclosure goes through resolvePlaylist, which
 * downloads a pls or m3u list and returns its entries, or null.
 */
package com.welnorex.feed.rss;

import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.EpisodeUtils;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.FileListReader;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.Logger;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers shared by the feed parsers.
 */
public class FeedEnclosures {
    private static String TAG = FeedEnclosures.class.getSimpleName();

    private FeedEnclosures() {
        // should never be instantiated
    }

    public static Pair sortAndLimit(Feed channel, ArrayList items, int maxFeedItemCount) {
        // Sorts the caller's list in place, in the reverse of pubDateComparator's order.
        Collections.sort(items, Collections.reverseOrder(EpisodeUtils.pubDateComparator));
        final Pair res;
        if (maxFeedItemCount > 0) {
            final int n = items.size();
            // Takes min(n, max): 30 items with max 10 keep items 0 to 9, and 4 items with max 10
            // keep all 4.
            final int total = n >= maxFeedItemCount ? maxFeedItemCount : n;
            // The subList view is copied into a new list, so the result does not stay tied to the
            // original.
            res = new Pair(channel, new ArrayList(items.subList(0, total)));
        }
        else {
            // Zero or a negative value means no limit, and the same list object is returned.
            res = new Pair(channel, items);
        }
        return res;
    }

    private static List resolvePlaylist(String url) {
        final List res;
        try {
            final String filename = HttpUtils.getFileNameFromUrl(url);
            Logger.debug(TAG, "Filename: " + filename);
            if (!HttpUtils.isNullOrEmpty(filename)) {
                // The check is on the final letters without a dot, so any file name ending in pls
                // or m3u is read.
                if (filename.endsWith("pls")) {
                    res = FileListReader.readPropertyFiles(new URL(url).openStream());
                }
                else if (filename.endsWith("m3u")) {
                    res = FileListReader.readLines(new URL(url).openStream());
                }
                else {
                    res = null;
                }
            }
            else {
                res = null;
            }
        }
        catch (Exception e) {
            // Any failure, including a network error, is logged and gives null, which
            // fillEnclosure handles like a missing playlist.
            Logger.error(TAG, e.getMessage(), e);
            return null;
        }
        return res;
    }

    /**
     * For radio streams, episode.mediaUri becomes the first audio entry of the playlist. Otherwise
     * it is url unchanged. Also sets mediaFile, downloaded and partial; the cache file lies under
     * storageRoot, named from the URL's path when useUrlPath is set.
     */
    public static void fillEnclosure(String url, Feed channel, Episode episode, boolean useUrlPath,
            String storageRoot) {
        String mediaUrl = null;
        if (HttpUtils.isRadioStream(url, null)) {
            List list = resolvePlaylist(url);
            if (list != null) {
                for (Iterator i = list.iterator(); i.hasNext();) {
                    String s = (String) i.next();
                    // The first entry that passes isAudioFile wins; if none does, the original URL
                    // is used below.
                    if (HttpUtils.isAudioFile(s, null)) {
                        mediaUrl = s;
                        break;
                    }
                }
            }
        }
        if (mediaUrl != null) {
            Logger.debug(TAG, "playlist url: " + mediaUrl);
        }
        else {
            mediaUrl = url;
        }

        episode.mediaUri = mediaUrl;

        // partial is recomputed on every call, so a true left from an earlier call is cleared.
        boolean partial = false;
        // YouTube media gets no cache file and is never marked downloaded.
        if (HttpUtils.isYouTubeUrl(mediaUrl, null)) {
            episode.mediaFile = null;
            episode.downloaded = false;
        }
        else {
            final File file = HttpUtils.buildCacheFile(mediaUrl, channel.title, useUrlPath, storageRoot);
            if (file == null) {
                episode.mediaFile = null;
                episode.downloaded = false;
            }
            else {
                episode.mediaFile = file.getAbsolutePath();
                episode.downloaded = file.exists();
                // Partial needs a known size. With size 1000 and a 400-byte file, downloaded and
                // partial are both true; size 0 never marks partial.
                if (episode.size > 0 && file.exists() && file.length() < episode.size) {
                    partial = true;
                }
            }
        }
        episode.partial = partial;
    }
}
