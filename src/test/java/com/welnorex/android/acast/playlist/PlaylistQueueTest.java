/*
 * Exercises PlaylistQueue against the app database. setUp stores one feed with four episodes and
 * reads them back with their ids, and each test builds queues from them. The tests check which
 * episode stays current after a removal, that a new PlaylistQueue on the same database restores
 * the stored queue and the last played episode, that next and previous stop at the ends, and the
 * size and order of the PLAYLISTHISTORY setting.
 */
package com.welnorex.android.acast.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The play queue's rules: removal around the current episode, restore after a restart, the ends, history. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistQueueTest {

	private FeedStore db;
	private List<Episode> episodes;

	@Before
	public void setUp() throws Exception {
		db = ((ACastApplication) RuntimeEnvironment.getApplication()).database;
		List<Episode> items = new ArrayList<Episode>();
		for (int i = 1; i <= 4; i++) {
			Episode e = new Episode();
			// The comma in each title matters to the history test: the expected entry shows
			// "Episode 4" with no comma.
			e.title = "Episode, " + i;
			e.mediaUri = "http://127.0.0.1/" + i + ".mp3";
			e.pubDate = i;
			items.add(e);
		}
		long feedId = db.addFeed(new Feed(-1, "Show", "http://127.0.0.1/", null, null, 0, 0, null, null, null, 0), items);
		// Read with false, episodes.get(i) is "Episode, i+1", as the history entry checked below
		// bears out for get(3).
		episodes = db.getFeedItemsForFeed(feedId, "pubdate", false);
	}

	private List<Episode> first(int n) {
		// A copy, because subList is a view of episodes; whatever the queue does to its list
		// cannot reach episodes.
		return new ArrayList<Episode>(episodes.subList(0, n));
	}

	@Test
	public void removingKeepsACurrentEpisode() {
		PlaylistQueue queue = new PlaylistQueue(db);
		queue.setQueue(first(3), 0);
		// the current first one goes: the next one becomes current
		queue.removeItem(0);
		// With current index 0 removed, the former second episode becomes current.
		assertEquals(episodes.get(1), queue.getCurrent());
		// one before the current goes: the same one stays current
		queue.setQueue(first(3), 2);
		// The current episode moves from index 2 to index 1 but stays current, and getIds lists
		// the two left in order.
		queue.removeItem(0);
		assertEquals(episodes.get(2), queue.getCurrent());
		assertEquals(Arrays.asList(episodes.get(1).episodeId, episodes.get(2).episodeId), queue.getIds());
	}

	@Test
	public void restartRestoresTheQueueAndTheLastPlayed() throws Exception {
		// The first queue stores its state in the database. LASTFEEDITEMID is then set by hand to
		// the second episode, and a new queue reads both.
		new PlaylistQueue(db).setQueue(first(3), 0);
		db.setSetting("LASTFEEDITEMID", episodes.get(1).episodeId + "");
		PlaylistQueue restored = new PlaylistQueue(db);
		assertEquals(Arrays.asList(episodes.get(0).episodeId, episodes.get(1).episodeId, episodes.get(2).episodeId),
				restored.getIds());
		assertEquals(episodes.get(1), restored.getCurrent());
	}

	@Test
	public void nextAndPreviousStopAtTheEnds() {
		PlaylistQueue queue = new PlaylistQueue(db);
		queue.setQueue(first(2), 1);
		// At the last item next() returns null and leaves the current episode unchanged.
		assertNull(queue.next());
		assertEquals(episodes.get(1), queue.getCurrent());
		assertEquals(episodes.get(0), queue.previous());
		// At the first item previous() keeps returning the first episode.
		assertEquals(episodes.get(0), queue.previous());
	}

	private List<Episode> pair(int i) {
		// The first episode is i % 4 and the second i / 4 % 4, so i = 0..15 gives distinct pairs,
		// for example pair(11) = [get(3), get(2)] and pair(12) = [get(0), get(3)].
		return Arrays.asList(episodes.get(i % 4), episodes.get(i / 4 % 4));
	}

	@Test
	public void historyKeepsTheTenNewestQueuesOnce() {
		PlaylistQueue queue = new PlaylistQueue(db);
		// Thirteen calls replace twelve queues, pair(0) to pair(11). The history keeps ten of
		// them, so pair(0) and pair(1) drop out and pair(11) is the newest.
		for (int i = 0; i <= 12; i++) {
			queue.setQueue(pair(i), 0);
		}
		// The entry holds the count in brackets, the first episode's title without its comma, and
		// the ids in queue order: this is pair(11).
		String newest = "(2) Episode 4," + episodes.get(3).episodeId + "," + episodes.get(2).episodeId;
		String[] history = HttpUtils.splitSemicolons(db.getSetting("PLAYLISTHISTORY", null));
		assertEquals(10, history.length);
		assertEquals(newest, history[0]);
		// a queue replaced again moves to the front instead of being kept twice
		queue.setQueue(pair(11), 0);
		// pair(11) replaces pair(12), which goes to the front. pair(0) then replaces pair(11),
		// which is already in the history and moves to the front instead of being added again.
		queue.setQueue(pair(0), 0);
		history = HttpUtils.splitSemicolons(db.getSetting("PLAYLISTHISTORY", null));
		assertEquals(newest, history[0]);
		assertEquals(1, Collections.frequency(Arrays.asList(history), newest));
	}
}
