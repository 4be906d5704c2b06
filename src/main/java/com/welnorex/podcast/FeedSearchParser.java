/*
 * Static helper that builds the address from searchUrl and the encoded terms, downloads the result
 * and parses it with a new OpmlParser on each call.
 */
package com.welnorex.podcast;

import com.welnorex.feed.util.OpmlParser;

import java.net.URLEncoder;
import java.util.List;

/**
 * Directory search: fetches the result list for the terms as OPML and returns its FeedEntry rows.
 * Failures are logged and give the rows read so far; the result is never null.
 */
public final class FeedSearchParser {
	private static final String TAG = FeedSearchParser.class.getSimpleName();

	/** Search address; the URL-encoded terms are appended. */
	public static String searchUrl = "http://digitalpodcast.example/search.opml?keywords=";

	private FeedSearchParser() {
	}

	public static List search(final String terms) {
		final OpmlParser parser = new OpmlParser();
		try {
			// Form-encoding makes "a&b" into "a%26b", so the terms cannot break the query string.
			parser.parse(HttpUtils.downloadContent(HttpUtils.serviceUrl(searchUrl) + URLEncoder.encode(terms, "UTF-8"), null, null, null));
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		}
		return parser.getEntries();
	}
}
