/*
 * Tests of the parsers behind the directory searches, fed either strings or a LocalServer. Tests
 * that fetch point HttpUtils.serviceBase at the server. The After method clears it so no later
 * test reaches a closed server.
 */
package com.welnorex.podcast;

import com.welnorex.android.acast.common.TwitterUrlResolver;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.util.SearchResultParser;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The formats the directory searches read: JSON results and subscriptions, the scraped search page, OPML, message links. */
@RunWith(RobolectricTestRunner.class)
public class DirectorySearchFormatsTest {

	@After
	public void resetServiceHost() {
		HttpUtils.serviceBase = null;
	}

	@Test
	public void feedSearchJsonStripsTheStreamPrefixAndKeepsTheResultsBeforeABrokenOne() {
		// The second result has no streamid and stops parsing, yet the first is kept. The feed/
		// prefix is stripped from the stream id to give the URL.
		List<FeedEntry> found = GoogleReader.parseResults("{\"results\":[{\"title\":\"A\",\"streamid\":\"feed/http://a.test/rss\"},{\"title\":\"B\"}]}");
		assertEquals(1, found.size());
		assertEquals("A", found.get(0).title);
		assertEquals("http://a.test/rss", found.get(0).url);
		// Input that is not JSON gives an empty list rather than an exception.
		assertTrue(GoogleReader.parseResults("<html>").isEmpty());
	}

	@Test
	public void directoryJsonKeepsOneEntryPerFeedUrlWithOptionalSubtitleAndImage() {
		// The two entries for one feed_url merge into one, and the later replaces the earlier
		// whole, so its image is lost. The loop below avoids depending on result order.
		List<FeedEntry> found = GoogleReader.parseSubscriptions("{\"items\":["
				+ "{\"feed_url\":\"http://a.test/rss\",\"feed_title\":\"A\",\"subtitle\":\"about a\",\"image_href\":\"http://a.test/a.png\"},"
				+ "{\"feed_url\":\"http://b.test/rss\",\"feed_title\":\"B\"},"
				+ "{\"feed_url\":\"http://a.test/rss\",\"feed_title\":\"A again\",\"subtitle\":\"later\"}]}");
		assertEquals(2, found.size());
		for (FeedEntry entry : found) {
			if (entry.url.equals("http://a.test/rss")) {
				assertEquals("A again", entry.title);
				assertEquals("later", entry.description);
				assertNull(entry.imageUrl);
			} else {
				assertEquals("B", entry.title);
				assertNull(entry.description);
			}
		}
	}

	@Test
	public void searchPageGivesTitleDescriptionAndFeedAndDropsAnItemWithoutFeed() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.put("/index.php", "text/html", "<html><body>\n"
					+ "<!-- RESULT ITEM START --><a href=\"http://a.test/\">Alpha Cast</a>\n<table><tr><td>x</td></tr></table>\nAll about alpha\n"
					+ "Podcast feed = <a href=\"http://a.test/rss\">feed</a>\n"
					+ "<!-- RESULT ITEM START --><a href=\"http://b.test/\">Beta</a>\n<table></table>\nno feed here\n</body></html>");
			// Sets a base with an empty path, so the search requests /index.php at the server
			// root.
			HttpUtils.serviceBase = server.url("");
			List<FeedEntry> found = PodcastSearch.searchPodcasts("alpha beta");
			// Results are expected to start at each RESULT ITEM START marker. The second has no
			// Podcast feed = link and is dropped.
			assertEquals(1, found.size());
			assertEquals("Alpha Cast", found.get(0).title);
			assertEquals("All about alpha", found.get(0).description);
			assertEquals("http://a.test/rss", found.get(0).url);
			// A single request serves both results.
			assertEquals(1, server.hits("/index.php"));
		}
	}

	@Test
	public void opmlSearchesSkipFoldersAndTakeTheTextAsTitle() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.put("/search.opml", "text/xml", "<?xml version=\"1.0\"?><opml version=\"1.1\"><head/><body>"
					+ "<outline text=\"Folder\"><outline text=\"Alpha\" description=\"about\" xmlUrl=\"http://a.test/rss\"/></outline>"
					+ "<outline title=\"Beta\" text=\"b\" xmlUrl=\"http://b.test/rss\"/></body></opml>");
			HttpUtils.serviceBase = server.url("");
			List<FeedEntry> found = FeedSearchParser.search("a b");
			// The folder outline, which has no xmlUrl, is skipped, while the feed nested inside it
			// is kept.
			assertEquals(2, found.size());
			assertEquals("Alpha", found.get(0).title);
			assertEquals("about", found.get(0).description);
			assertEquals("Beta", found.get(1).title);
			// SearchResultParser reads the same path. Once the path answers HTML, it gives an
			// empty list instead of throwing.
			assertEquals(2, SearchResultParser.parse("b").size());
			server.put("/search.opml", "text/html", "<html><p>down</html>");
			assertTrue(SearchResultParser.parse("b").isEmpty());
		}
	}

	@Test
	public void messageLinkLeadsToItsAuthorsTimelineAtTheServiceHost() {
		HttpUtils.serviceBase = "http://127.0.0.1:9";
		// The user segment of the status link becomes the id parameter of the timeline URL under
		// serviceBase.
		assertEquals("http://127.0.0.1:9/statuses/user_timeline.atom?id=starfield",
				TwitterUrlResolver.resolveTwitterUrl("http://twitter.com/starfield/statuses/201205051"));
		// A link that does not match the message host pattern resolves to null.
		assertNull(TwitterUrlResolver.resolveTwitterUrl("http://a.test/starfield"));
	}
}
