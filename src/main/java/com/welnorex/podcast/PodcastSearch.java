/*
 * Queries a search page with URL-encoded terms and scrapes each result's title, description and
 * feed URL from the returned HTML into FeedEntry objects. Scanning moves forward through the
 * markup by fixed text markers. The first result that lacks any marker ends the scan, and any
 * exception is logged while the results found so far are kept.
 */
package com.welnorex.podcast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class used for retrieving search results from
 * PodcastSearchService.com
 */
public abstract class PodcastSearch {
	private static final String logTag = PodcastSearch.class.getSimpleName();

	private PodcastSearch() {
	}

	public static List searchPodcasts(
		final String terms) {
		Logger.debug(logTag, "Searching for: " + terms);

		final List feeds = new ArrayList();
		try {
			final String searchUrl = HttpUtils.serviceUrl("http://www.podcastsearchservice.com/index.php?keywords=") +
				URLEncoder.encode(terms, "UTF-8");

			// Load the page
			final String html =
				HttpUtils.downloadContent(searchUrl, null,
					null, null);

			if (html == null) {
				Logger.warn(logTag,
					"parse: content is null");
			} else {
				// Parse all the relevant data out of the result
				int start = 0;
				int end = 0;
				while (true) {
					// <!-- RESULT ITEM START --><a href="><text></a><text><br><text>
					start =
						HttpUtils.indexOfAfterAll(html, start, new String[] {"RESULT ITEM START --><a href=\"",
							"\">"});
					// The title runs from just after the link's closing "> up to the next '<'.
					end = HttpUtils.indexOfFrom(html, start, "<");
					if (start == -1 || end == -1)
						break;
					final String title = html.substring(start, end);

					// The description is the line that follows the result's closing table tag.
					start =
						HttpUtils.indexOfAfterAll(html, end, new String[] {"</table>",
							"\n"});
					end = HttpUtils.indexOfFrom(html, start, "\n");
					if (start == -1 || end == -1)
						break;
					final String description = html.substring(start, end);

					start =
						HttpUtils.indexOfAfter(html, end, "Podcast feed = <a href=\"");
					end = HttpUtils.indexOfFrom(html, start, "\"");
					if (start == -1 || end == -1)
						break;
					final String url = html.substring(start, end);

					feeds.add(new FeedEntry(title, description, url));
					// The next search resumes after this result's feed URL, so each result is read
					// once.
					start = end;
				}
			}
		} catch (Exception ex) {
			Logger.error(logTag, ex.getMessage());
		}
		return feeds;
	}
}
