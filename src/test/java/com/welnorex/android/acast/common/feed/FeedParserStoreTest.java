/*
 * Parses three sample feed files of different formats with FeedParser, stores each result in a
 * FeedStore, and reads it back to compare the feed and episode fields. storeAndRead parses one
 * file, builds the feed, stores it, and checks the stored title, URI and episode count. check then
 * compares one stored episode field by field. Expected dates are written as RFC 1123 text and
 * turned into epoch milliseconds before comparison.
 */
package com.welnorex.android.acast.common.feed;

import android.content.Context;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.StoragePaths;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.util.Pair;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * A feed parsed by FeedParser from an RSS 2.0, an Atom and an RSS 1.0 file (src/test/data) is stored with its
 * episodes in a FeedStore that creates its schema, and read back: title, URL, enclosure URL, size, type,
 * duration (h:mm:ss and seconds) and date (RFC 822, ISO with Z and with an offset).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParserStoreTest {

	@Test
	public void rss2AtomAndRss1FeedsAreStoredAndReadBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.deleteDatabase("acast");
		FeedStore store = new FeedStore("test").openDatabase(context);
		// The parser gets storage paths under the Robolectric cache directory.
		StoragePaths paths = new StoragePaths(context.getCacheDir().getPath());

		List<Episode> rss2 = storeAndRead(store, paths, "rss2", "Rss Two", 2);
		// With true, episodes come back newest first, so B (11 June) comes before A (10 June).
		// 3723000 ms is 1 h 2 min 3 s and 3600000 ms is 1 h.
		check(rss2.get(0), "Episode B", "http://127.0.0.1/b.mp3", 999, "audio/mpeg", 3600000, "Wed, 11 Jun 2003 04:00:00 GMT");
		check(rss2.get(1), "Episode A", "http://127.0.0.1/a.mp3", 12345, "audio/mpeg", 3723000, "Tue, 10 Jun 2003 04:00:00 GMT");
		// The Atom and RSS 1.0 episodes are expected to have duration 0, and their dates are
		// compared as instants, so any offset in the file must already be applied.
		check(storeAndRead(store, paths, "atom", "Atom One", 1).get(0), "Atom Ep", "http://127.0.0.1/c.ogg", 4321, "audio/ogg", 0,
				"Sat, 13 Dec 2003 18:30:02 GMT");
		check(storeAndRead(store, paths, "rdf", "Rdf One", 1).get(0), "Rdf Ep", "http://127.0.0.1/r1.mp3", 777, "audio/mpeg", 0,
				"Tue, 10 Jun 2003 02:00:00 GMT");
	}

	private static List<Episode> storeAndRead(FeedStore store, StoragePaths paths, String name, String title, int count) throws Exception {
		// The URL is never fetched. It is passed to the parser and builder and must come back
		// unchanged as the stored feed URI.
		String url = "http://127.0.0.1/" + name + ".xml";
		FeedParser parser = new FeedParser(paths);
		// The path is relative to the working directory, so the test must run from the module
		// root.
		try (InputStream in = new FileInputStream("src/test/data/" + name + ".xml")) {
			parser.parseStream(in, url);
		}
		// The casts below rely on the Pair holding the Feed as first and its episode list as
		// second.
		Pair parsed = parser.buildFeed(100, 0, url, false, null);
		long id = store.addFeed((Feed) parsed.first, (List<Episode>) parsed.second);
		Feed feed = store.getFeed(id);
		assertEquals(title, feed.title);
		assertEquals(url, feed.uri);
		List<Episode> episodes = store.getFeedItemsForFeed(id, "pubdate", true);
		// The count shows that every item in the file was stored, not just the first.
		assertEquals(count, episodes.size());
		return episodes;
	}

	private static void check(Episode e, String title, String mediaUri, long size, String type, int duration, String date) {
		assertEquals(title, e.title);
		assertEquals(mediaUri, e.mediaUri);
		assertEquals(size, e.size);
		assertEquals(type, e.mediaType);
		assertEquals(duration, e.duration);
		// pubDate is in epoch milliseconds, so the RFC 1123 text is parsed, for example "Tue, 10
		// Jun 2003 04:00:00 GMT", and converted to an instant's milliseconds.
		assertEquals(ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli(), e.pubDate);
	}
}
