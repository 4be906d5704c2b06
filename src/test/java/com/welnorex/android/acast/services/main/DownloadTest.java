/*
 * Drives the download path end to end under Robolectric. Each test stores a feed whose enclosures
 * a LocalServer serves, installs the service through Host, and opens an episode or download-queue
 * screen inside StartupActivity. It then picks a menu or context action and settles until the
 * database rows, the files on disk, the notifications or the service's queues reach the expected
 * state. setUp gives every test a fresh server and a fresh storage root, and tearDown closes the
 * server, so no files or served paths carry over between tests. Tests that only inspect the queue
 * turn on the wifi-only setting, so queued items wait instead of downloading.
 */
package com.welnorex.android.acast.services.main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.DownloadQueueList;
import com.welnorex.android.acast.activities.FeedItemList;
import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.model.DownloadItem;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.rss.FeedEnclosures;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job J6: downloads from the episode screens and the download queue screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * A new server per test, started in setUp and closed in tearDown, so paths put, cut or
	 * protected by one test never reach another.
	 */
	private LocalServer server;
	private ACastApplication app;
	/**
	 * JUnit creates this folder before each test and deletes it afterwards. Its root becomes the
	 * media folder, so every file a test downloads or prepares lives under it.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		// This must happen before store(), because fillEnclosure builds each episode's media file
		// path from app.storage.getRoot().
		app.storage.setRoot(storage.getRoot().getPath()); // the media folder setting
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * A fixed seed makes the content repeatable, and different seeds give different bodies. That
	 * lets assertArrayEquals tell which body ended up in which file, even when two bodies have the
	 * same length.
	 */
	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/** Serves the bodies under /m/<title><i>.mp3 and stores a feed listing them, file paths made as the feed parser makes them. */
	long store(Feed feed, byte[]... bodies) throws Exception {
		// Episode i is served at /m/<title>i.mp3, so feed "Show" gets /m/Show0.mp3 and
		// /m/Show1.mp3. Its size is the body length and its date is 1000 * (i + 1), which gives
		// each episode its own pubdate.
		List<Episode> items = new ArrayList<Episode>();
		for (int i = 0; i < bodies.length; i++) {
			String path = "/m/" + feed.title + i + ".mp3";
			server.put(path, "audio/mpeg", bodies[i]);
			Episode e = new Episode(0, 0, feed.title + " ep" + i, null, null, bodies[i].length, null, 1000L * (i + 1), null, "news", null, null, "desc", 60);
			e.mediaType = "audio/mpeg";
			// The enclosure is filled from the served URL under the storage root, so the media
			// file path is the one a parsed feed would get rather than a path invented by the
			// test.
			FeedEnclosures.fillEnclosure(server.url(path), feed, e, false, app.storage.getRoot());
			items.add(e);
		}
		// The returned id is what the tests later pass as feedId to open screens and list
		// episodes.
		return app.database.addFeed(feed, items);
	}

	Feed feed(String title) {
		// The feed URL is /<title>.xml on the local server, so feeds with different titles never
		// share a URL.
		return new Feed(0, title, server.url("/" + title + ".xml"), null, server.url("/"), 0, 0, "news", "Author", "About", 0);
	}

	List<Episode> episodes(long feedId) {
		// Rows come back sorted by "pubdate" with the flag false. Tests that need one particular
		// episode either store just one, find it by its title suffix, or keep its id.
		return app.database.getFeedItemsForFeed(feedId, "pubdate", false);
	}

	void pref(int key, boolean value) {
		// commit() writes synchronously, so the setting is in place before Host.install or a
		// screen reads it.
		app.prefs.edit().putBoolean(app.getString(key), value).commit();
	}

	StartupActivity open(Class<?> screen, long feedId) {
		// StartupActivity shows the screen whose class name is in "class", with "feedid" selecting
		// the feed. The queue screen is opened with -1.
		Intent intent = new Intent().putExtra("class", screen.getName()).putExtra("feedid", feedId);
		// setup() runs the activity through create, start and resume, so the hosted list screen
		// exists and its worker can start loading.
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
		// the screen's worker loads its list, which the test's actions then read
		assertTrue(Host.settleUntil(() -> ((ListActivity) startup.getLocalActivityManager().getCurrentActivity()).getListAdapter().getCount() > 0));
		return startup;
	}

	/** Settles until the episode's row says downloaded and not partial (see Host.settleUntil). */
	Episode awaitDownloaded(long id) {
		// All three conditions must hold, so the wait goes on until the row is in its finished
		// state, not merely flagged downloaded while still partial or without a date.
		assertTrue(Host.settleUntil(() -> {
			Episode e = app.database.getFeedItem(id);
			return e.downloaded && !e.partial && e.downloadedDate > 0;
		}));
		// The row is read again after the wait, so the caller gets the media file path and flags
		// as stored at the end.
		return app.database.getFeedItem(id);
	}

	/** The episode ids the screen lists, in its order. */
	static List<Long> rows(DownloadQueueList screen) {
		List<Long> ids = new ArrayList<Long>();
		// The adapter's item ids are compared against queue(service) in contextAction, so this
		// relies on the screen using episode ids as row ids.
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			ids.add(screen.getListAdapter().getItemId(i));
		}
		return ids;
	}

	static List<Long> queue(MainService service) {
		List<Long> ids = new ArrayList<Long>();
		// The download queue holds DownloadItem objects, and only their ids are kept, so queues
		// can be compared as plain id lists.
		for (Object o : service.getDownloadQueue()) {
			ids.add(((DownloadItem) o).id);
		}
		return ids;
	}

	@Test
	public void downloadAllFromEpisodeList() throws Exception {
		// Auto-queueing downloaded audio is why the play queue ends with 2 entries. The download
		// notification is why a "Download complete" ticker is expected.
		pref(R.string.AUTOQUEUEDOWNLOADEDAUDIO_key, true);
		pref(R.string.SHOWDOWNLOADNOTIFICATION_key, true);
		// Two bodies of different sizes and seeds. Together they make up the 950000 bytes the
		// feed's disk usage must reach.
		byte[] a = bytes(900000, 1), b = bytes(50000, 2);
		long feedId = store(feed("Show"), a, b);
		MainService service = Host.install();
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3)); // download all
		List<Episode> eps = episodes(feedId);
		for (Episode e : eps) {
			e = awaitDownloaded(e.episodeId);
			File file = new File(e.mediaFile);
			// Each file must sit in a folder named after the feed title directly under the storage
			// root, here <root>/Show.
			assertEquals(new File(app.storage.getRoot(), "Show"), file.getParentFile());
			// Titles are "Show ep0" and "Show ep1", so the last character picks the body that
			// episode must hold.
			assertArrayEquals(e.title.endsWith("0") ? a : b, Files.readAllBytes(new File(e.mediaFile).toPath()));
		}
		// The expected usage is 900000 + 50000 = 950000. It is cast to long to match the type of
		// diskUsage.
		Host.settleUntilEquals((long) (a.length + b.length), () -> app.database.getFeed(feedId).diskUsage);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.settleUntilEquals("Download complete", () -> {
			// The notification with id R.id.scheduleicon is absent until posted. Returning null
			// keeps the settle going instead of failing on a null notification.
			Notification done = shadowOf(notifications).getNotification(R.id.scheduleicon);
			return done == null ? null : done.tickerText;
		});
		// This is the play queue (getQueue), not the download queue. Both downloaded episodes must
		// have joined it.
		Host.settleUntilEquals(2, () -> service.getQueue().size());
	}

	@Test
	public void cutOffDownloadResumesWithRange() throws Exception {
		byte[] a = bytes(700000, 3);
		long feedId = store(feed("Cut"), a);
		// The first transfer of the 700000-byte body stops after 250000 bytes, so the download has
		// to go back to the server for the rest.
		server.cut("/m/Cut0.mp3", 250000);
		Host.install();
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3));
		Episode e = awaitDownloaded(episodes(feedId).get(0).episodeId);
		// Exactly two requests are expected: the one that was cut short and the one that resumes
		// it.
		assertEquals(2, server.hits("/m/Cut0.mp3"));
		// The last Range header must have the form bytes=N- with N starting at a nonzero digit and
		// no end, for example bytes=250000-. The header itself is the failure message.
		assertTrue(server.lastRange, server.lastRange.matches("bytes=[1-9][0-9]*-"));
		assertArrayEquals(a, Files.readAllBytes(new File(e.mediaFile).toPath()));
	}

	@Test
	public void cutOffDownloadFromAServerWithoutRangesIsWhole() throws Exception {
		byte[] a = bytes(700000, 5);
		long feedId = store(feed("NoRange"), a);
		// With ranges ignored, the server answers the resume with the whole body. The file must
		// still equal that body alone, not the cut-off prefix followed by a full copy.
		server.cut("/m/NoRange0.mp3", 250000).ignoreRanges("/m/NoRange0.mp3");
		Host.install();
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3));
		Episode e = awaitDownloaded(episodes(feedId).get(0).episodeId);
		// The cut-off request plus one full retry gives two hits.
		assertEquals(2, server.hits("/m/NoRange0.mp3"));
		assertArrayEquals(a, Files.readAllBytes(new File(e.mediaFile).toPath()));
	}

	@Test
	public void protectedMediaUsesTheFeedsCredentials() throws Exception {
		byte[] a = bytes(30000, 4);
		Feed feed = feed("Locked");
		feed.username = "joe";
		feed.password = "secret";
		long feedId = store(feed, a);
		// The media path requires exactly the user and password stored on the feed. The download
		// can only succeed if the feed's credentials are sent with the request.
		server.protect("/m/Locked0.mp3", "joe", "secret");
		Host.install();
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3));
		Episode e = awaitDownloaded(episodes(feedId).get(0).episodeId);
		assertArrayEquals(a, Files.readAllBytes(new File(e.mediaFile).toPath()));
	}

	@Test
	public void queueActionsOfTheDownloadQueueScreen() throws Exception {
		// Downloads wait for wifi, which is off, so the queue stays as the actions leave it.
		pref(R.string.ONLYWIFIDOWNLOAD_key, true);
		// Four tiny bodies are enough, since with wifi off they are never fetched; only their
		// queue order matters.
		long feedId = store(feed("Q"), bytes(10, 0), bytes(10, 1), bytes(10, 2), bytes(10, 3));
		MainService service = Host.install();
		List<Episode> eps = episodes(feedId);
		// The ids are taken before any action, because the queue order changes after every step.
		long e0 = eps.get(0).episodeId, e1 = eps.get(1).episodeId, e2 = eps.get(2).episodeId, e3 = eps.get(3).episodeId;
		StartupActivity startup = open(FeedItemList.class, feedId);
		FeedItemList list = (FeedItemList) startup.getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3));
		Host.settle(3);
		list.onOptionsItemSelected(new RoboMenuItem(2052)); // views: download queue
		Host.settle(5);
		DownloadQueueList screen = (DownloadQueueList) startup.getLocalActivityManager().getCurrentActivity();
		// The queue screen is read only after all four downloads are in the service's queue.
		Host.settleUntilEquals(4, () -> queue(service).size());
		// This snapshot of the starting order is used to find e2's row for the first action.
		List<Long> before = queue(service);

		contextAction(service, screen, before.indexOf(e2), 19); // move to top
		assertEquals(e2, (long) queue(service).get(0));
		contextAction(service, screen, queue(service).indexOf(e2), 20); // move to bottom
		// Index 3 is the last place in the four-item queue.
		assertEquals(e2, (long) queue(service).get(3));
		contextAction(service, screen, queue(service).indexOf(e1), 16); // cancel
		assertFalse(queue(service).contains(e1));
		contextAction(service, screen, queue(service).indexOf(e3), 17); // cancel and mark read
		assertFalse(queue(service).contains(e3));
		// Only "cancel and mark read" sets the completed flag. A plain cancel, as used for e1,
		// just removes the item.
		assertTrue(app.database.getFeedItem(e3).completed);
		// e0 and e2 remain, with e2 last because it was moved to the bottom.
		assertEquals(Arrays.asList(e0, e2), queue(service));
		// a tap opens the tapped row's menu, also after another row's long-press menu was dismissed
		ListView lv = screen.getListView();
		// Row 0 (e0) is long-pressed and its menu dismissed, then row 1 (e2) is tapped. The move
		// to top must act on e2, turning [e0, e2] into [e2, e0]. Acting on the long-pressed row
		// would leave [e0, e2].
		lv.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().dismiss();
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // move to top
		Host.settleUntilEquals(Arrays.asList(e2, e0), () -> queue(service));

		screen.onOptionsItemSelected(new RoboMenuItem(3)); // cancel all
		Host.settle(4);
		// Cancel all empties the queue.
		assertEquals(Arrays.asList(), queue(service));
		// Unlike cancel and mark read, cancel all leaves e0 unmarked.
		assertFalse(app.database.getFeedItem(e0).completed);
	}

	@Test
	public void aStopRequestLeavesTheQueueOpenToLaterRequests() throws Exception {
		pref(R.string.ONLYWIFIDOWNLOAD_key, true); // wifi is off: the queue stays as the requests leave it
		long feedId = store(feed("S"), bytes(10, 0), bytes(10, 1));
		MainService service = Host.install();
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		MainService.requestStop(app); // as the player's close does
		// After a stop request, download all must still be accepted; the queue has to reach both
		// episodes.
		Host.settle(1);
		list.onOptionsItemSelected(new RoboMenuItem(3)); // download all
		Host.settleUntilEquals(2, () -> queue(service).size());
		List<Long> queued = queue(service);
		MainService.requestStop(app);
		Host.settle(1);
		// Moving the second queued id to the top must swap the two entries, which shows the
		// service still acts on requests after the second stop.
		MainService.moveDownloadToTop(app, queued.get(1)); // move to top
		Host.settleUntilEquals(Arrays.asList(queued.get(1), queued.get(0)), () -> queue(service));
	}

	/** Once the screen's worker has listed the service's queue, picks the context menu item on the row at position. */
	void contextAction(MainService service, DownloadQueueList screen, int position, int itemId) {
		// The screen's rows must match the service queue first, so that position points at the
		// same episode in both.
		assertTrue(Host.settleUntil(() -> rows(screen).equals(queue(service))));
		ListView lv = screen.getListView();
		// The tap makes this row the one the next context item acts on. The menu item is handed
		// straight to onContextItemSelected rather than picked from a shown menu.
		lv.performItemClick(lv.getChildAt(position), position, 0);
		screen.onContextItemSelected(new RoboMenuItem(itemId));
		Host.settle(4);
	}

	@Test
	public void queueSurvivesARestartOfTheService() throws Exception {
		// With wifi off, all three items stay queued, so the queue can be stored and restored
		// intact.
		pref(R.string.ONLYWIFIDOWNLOAD_key, true);
		long feedId = store(feed("R"), bytes(3000, 0), bytes(3000, 1), bytes(3000, 2));
		MainService service = Host.install();
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3));
		Host.settleUntilEquals(3, () -> queue(service).size());
		List<Long> queued = queue(service);
		// the download worker stores the queue that the restarted service restores
		assertTrue(Host.settleUntil(() -> queued.equals(Arrays.asList(HttpUtils.parseLongList(app.database.getSettingOrNull("DOWNLOADLIST"))))));
		// The first service is destroyed directly before a second one is installed. The restarted
		// service has only the stored "DOWNLOADLIST" setting to rebuild its queue from.
		service.onDestroy();
		MainService restarted = Host.install();
		// The restored queue must keep the same ids in the same order.
		assertEquals(queued, queue(restarted));
		// the restored queue still waits for wifi; wifi came while the app missed the broadcast
		restarted.wifiConnected = true;
		// The queue screen needs no feed, so -1 is passed as the feed id.
		DownloadQueueList screen = (DownloadQueueList) open(DownloadQueueList.class, -1).getLocalActivityManager().getCurrentActivity();
		screen.onOptionsItemSelected(new RoboMenuItem(5)); // trigger
		for (long id : queued) {
			// Each restored item must download in full, to its 3000 bytes.
			assertEquals(3000, new File(awaitDownloaded(id).mediaFile).length());
		}
	}

	@Test
	public void removedCardStopsTheDownloadWithItsError() throws Exception {
		long feedId = store(feed("Card"), bytes(1000, 0));
		Host.install();
		// The card is marked removed after the service is installed but before download all, so
		// the failure comes from the download itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3));
		Host.settleUntilEquals("External storage is not available", () -> app.database.getSettingOrNull("LASTEXCEPTIONDESCRIPTION"));
		// Zero hits shows the storage check fails the download before any request reaches the
		// server.
		assertEquals(0, server.hits("/m/Card0.mp3"));
	}

	@Test
	public void fullDiskDeletesTheOldestDownloadsAndRetries() throws Exception {
		// Without auto-delete-oldest there would be no deletions to count.
		pref(R.string.AUTODELETEOLDEST_key, true);
		// Six episodes: the first five are written to disk and flagged downloaded here, and the
		// sixth is the one the test downloads.
		long feedId = store(feed("Full"), bytes(1000, 0), bytes(1000, 1), bytes(1000, 2), bytes(1000, 3), bytes(1000, 4), bytes(1000, 5));
		List<Episode> eps = episodes(feedId);
		for (int i = 0; i < 5; i++) {
			File file = new File(eps.get(i).mediaFile);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes(1000, i));
			eps.get(i).downloaded = true;
			// The downloaded flag is persisted, so the service sees these five as existing
			// downloads it may delete.
			app.database.updateFeedItemState(eps.get(i));
		}
		// the new episode's file sits on a full disk
		Files.createSymbolicLink(new File(eps.get(5).mediaFile).toPath(), new File("/dev/full").toPath());
		// The service is installed only after the files and the /dev/full link exist, so its first
		// try already meets the full disk.
		Host.install();
		FeedItemList list = (FeedItemList) open(FeedItemList.class, feedId).getLocalActivityManager().getCurrentActivity();
		list.onOptionsItemSelected(new RoboMenuItem(3));
		// the download gives up after its second try and reports the error
		assertTrue(Host.settleUntil(() -> !new File(eps.get(3).mediaFile).exists() && app.database.getSettingOrNull("LASTEXCEPTIONDESCRIPTION") != null));
		// each of the two tries deletes the two oldest downloads
		for (int i = 0; i < 5; i++) {
			// Two tries each delete two downloads, four in all. Of episodes 0 to 4 only episode 4
			// is left, both as a file and as a row flagged downloaded; episodes 0 to 3 are gone in
			// both places.
			assertEquals("episode " + i, i == 4, new File(eps.get(i).mediaFile).exists());
			assertEquals("episode " + i, i == 4, app.database.getFeedItem(eps.get(i).episodeId).downloaded);
		}
	}
}
