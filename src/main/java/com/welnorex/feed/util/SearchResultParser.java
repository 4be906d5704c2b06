/*
 * Static helper that builds the request from searchUrl and the encoded query, downloads the result
 * and parses it with a new OpmlParser on each call, so rows from separate searches never mix.
 */
package com.welnorex.feed.util;

import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.Logger;

import java.net.URLEncoder;
import java.util.List;

/**
 * Directory search: fetches the result list for the query as OPML and returns its FeedEntry rows.
 * Failures are logged and give the rows read so far; the result is never null.
 */
public final class SearchResultParser {
    private static final String TAG = SearchResultParser.class.getSimpleName();

    /** Search address; the URL-encoded query is appended. */
    public static String searchUrl = "http://podgrove.example/search.opml?q=";

    private SearchResultParser() {
    }

    public static List parse(final String query) {
        final OpmlParser parser = new OpmlParser();
        try {
            // URLEncoder form-encodes the query, so "tech news" becomes "tech+news".
            parser.parse(HttpUtils.downloadContent(HttpUtils.serviceUrl(searchUrl) + URLEncoder.encode(query, "UTF-8"), null, null, null));
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return parser.getEntries();
    }
}
