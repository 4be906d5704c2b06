/*
 * Runs FeedAdd's import, export and add actions inside StartupActivity the way a user does,
 * against a LocalServer with Feed A (two items) and Feed B (one item), whose enclosures point back
 * at the server. setUp and tearDown delete the storage root, because it is shared across tests.
 * open() marks first start done, installs the service, launches the add screen and records the
 * dialog then showing as seen. dialog() waits for the next dialog that differs from seen and has a
 * list or a visible positive button, then moves seen to it, so ok() and login() always act on the
 * newest dialog. Results are checked through the FeedStore, by feed URI.
 */
package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.util.OpmlParser;
import com.welnorex.podcast.FeedEntry;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ReaderServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job J10: the import/export menu and add choices of FeedAdd, run as a user does inside StartupActivity. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	LocalServer server;
	ACastApplication app;
	FeedStore store;
	/**
	 * The last dialog handed out, or the one showing when the screen opened; dialog() never
	 * returns it again.
	 */
	Dialog seen;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		server.put("/a.xml", "application/rss+xml", rss("Feed A", "a1", "a2"));
		server.put("/b.xml", "application/rss+xml", rss("Feed B", "b1"));
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		store = app.database;
		delete(new File(app.storage.getRoot())); // fixed when StoragePaths loads, so all tests share it
	}

	static void delete(File file) {
		// Deletes depth first; listFiles gives null for a plain file or a missing path, so the
		// loop is skipped and only the delete runs.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	@After
	public void tearDown() {
		server.close();
		delete(new File(app.storage.getRoot()));
	}

	String rss(String title, String... items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>" + title + "</title><link>http://x/</link>");
		for (int i = 0; i < items.length; i++) {
			// Enclosures are served by the test server, and item i is dated day i + 1.
			sb.append("<item><title>" + items[i] + "</title><guid>" + items[i] + "</guid><pubDate>Mon, 0" + (i + 1) + " Jan 2024 10:00:00 GMT</pubDate>"
					+ "<enclosure url=\"" + server.url("/m/" + items[i] + ".mp3") + "\" length=\"100\" type=\"audio/mpeg\"/></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	String opml(String... urls) {
		// All outlines sit inside one folder outline, each with text "t" and an xmlUrl on the test
		// server.
		StringBuilder sb = new StringBuilder("<opml version=\"1.1\"><head/><body><outline text=\"folder\">");
		for (String url : urls) {
			sb.append("<outline text=\"t\" xmlUrl=\"" + server.url(url) + "\"/>");
		}
		return sb.append("</outline></body></opml>").toString();
	}

	FeedAdd open() {
		Host.firstStartDone(app);
		Host.install();
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("class", FeedAdd.class.getName());
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
		Host.settle(2);
		seen = ShadowDialog.getLatestDialog();
		return (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
	}

	static void until(BooleanSupplier condition) {
		assertTrue(Host.settleUntil(condition));
	}

	/** The next dialog the app shows, once its buttons are built (some are shown from worker threads). */
	AlertDialog dialog() {
		// The casts assume every new dialog is an AlertDialog; a list dialog counts as ready at
		// once, a button dialog only once its positive button is visible.
		until(() -> ShadowDialog.getLatestDialog() != seen && (((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
				|| ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE));
		seen = ShadowDialog.getLatestDialog();
		return (AlertDialog) seen;
	}

	void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	void login(String user, String password) {
		AlertDialog d = dialog();
		((TextView) d.findViewById(R.id.username)).setText(user);
		((TextView) d.findViewById(R.id.password)).setText(password);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	List<String> feedUris() {
		List<String> uris = new ArrayList<String>();
		for (Feed feed : store.getFeeds(true)) {
			uris.add(feed.uri);
		}
		return uris;
	}

	Feed feed(String uri) {
		for (Feed feed : store.getFeeds(true)) {
			if (feed.uri.equals(uri)) {
				return feed;
			}
		}
		return null;
	}

	List<Episode> items(String uri) {
		Feed feed = feed(uri);
		// A missing feed gives an empty list rather than an exception, so until() keeps polling
		// before the feed is stored.
		return feed == null ? new ArrayList<Episode>() : store.getFeedItemsForFeed(feed.id, "pubdate", true);
	}

	@Test
	public void backupRestoresFeedsEpisodesSettingsAndPreferences() throws Exception {
		FeedAdd add = open();
		String a = server.url("/a.xml"), b = server.url("/b.xml");
		// The feeds are added through the service directly, not through the add screen.
		add.mainService.addFeeds(Arrays.asList(a, b));
		until(() -> items(a).size() == 2 && items(b).size() == 1);
		// Custom title and author are written straight to the feed2 row and are read back after
		// the restore as customTitle and author.
		store.updateColumn("feed2", "_id", feed(a).id, "rentitle", "My A");
		store.updateColumn("feed2", "_id", feed(a).id, "author", "Ann");
		store.setFeedItemColumn(items(a).get(0).episodeId, "completed", true);
		store.setSetting("LASTFULLUPDATE", "1234");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString(app.getString(R.string.DEFAULTACTION_key), "3").putBoolean("FLAG", true).putLong("WHEN", 7L).commit();

		add.onContextItemSelected(new RoboMenuItem(2)); // store backup
		ok();
		until(() -> app.getString(R.string.exportdone).equals(ShadowToast.getTextOfLatestToast()));

		// Feeds, the setting and all preferences are wiped, so only the backup can bring them
		// back.
		for (Feed feed : store.getFeeds(true)) {
			store.removeFeed(feed.id);
		}
		store.setSetting("LASTFULLUPDATE", "0");
		prefs.edit().clear().commit();
		add.onContextItemSelected(new RoboMenuItem(1)); // restore backup
		ok();
		AlertDialog done = dialog();
		assertTrue(shadowOf(done).getMessage().toString().startsWith(app.getString(R.string.itemssuccessfullyrestored)));

		assertEquals(Arrays.asList("Feed A", "Feed B"), Arrays.asList(feed(a).title, feed(b).title));
		assertEquals("My A", feed(a).customTitle);
		assertEquals("Ann", feed(a).author);
		assertEquals(1, items(b).size());
		// The completed flag comes back on the first item only.
		assertTrue(items(a).get(0).completed);
		assertFalse(items(a).get(1).completed);
		assertEquals("1234", store.getSettingOrNull("LASTFULLUPDATE"));
		// String, boolean and long preferences each survive the round trip with their own type.
		assertEquals("3", prefs.getString(app.getString(R.string.DEFAULTACTION_key), null));
		assertTrue(prefs.getBoolean("FLAG", false));
		assertEquals(7L, prefs.getLong("WHEN", 0L));
	}

	@Test
	public void opmlFileImportsItsFeedsAndExportListsThem() throws Exception {
		FeedAdd add = open();
		File opmlFile = app.storage.getOpmlFile();
		opmlFile.getParentFile().mkdirs();
		// The OPML file is written where the local import reads it, listing A then B.
		Files.write(opmlFile.toPath(), opml("/a.xml", "/b.xml").getBytes(StandardCharsets.UTF_8));
		add.onContextItemSelected(new RoboMenuItem(5)); // import local OPML
		ok();
		until(() -> items(server.url("/a.xml")).size() == 2 && items(server.url("/b.xml")).size() == 1);

		opmlFile.delete();
		add.onContextItemSelected(new RoboMenuItem(6)); // export local OPML
		ok();
		// the file is there before its text is written: the toast comes after
		until(() -> opmlFile.exists() && ShadowToast.showedToast(app.getString(R.string.exportdone)));
		OpmlParser parser = new OpmlParser();
		parser.parse(opmlFile);
		List<String> exported = new ArrayList<String>();
		// Exported entries must come back in the order A then B, each as its title and URL.
		for (FeedEntry entry : (List<FeedEntry>) parser.getEntries()) {
			exported.add(entry.title + " " + entry.url);
		}
		assertEquals(Arrays.asList("Feed A " + server.url("/a.xml"), "Feed B " + server.url("/b.xml")), exported);
	}

	@Test
	public void opmlUrlAsksForCredentialsAndImportsItsFeeds() throws Exception {
		// The list is served only with the right credentials, so the import first asks for them in
		// a login dialog.
		server.put("/list.opml", "text/x-opml", opml("/a.xml", "/b.xml")).protect("/list.opml", "joe", "pw");
		FeedAdd add = open();
		add.searchInput.setText(server.url("/list.opml"));
		add.onContextItemSelected(new RoboMenuItem(38)); // import OPML from URL
		login("joe", "pw");
		ok();
		until(() -> feedUris().containsAll(Arrays.asList(server.url("/a.xml"), server.url("/b.xml"))));
	}

	@Test
	public void folderOfMp3FilesBecomesAFeedThatUpdatesPickUp() throws Exception {
		File dir = new File(app.storage.getRoot(), "music");
		dir.mkdirs();
		// The two 16-byte files are enough to become two items.
		Files.write(new File(dir, "one.mp3").toPath(), new byte[16]);
		Files.write(new File(dir, "two.mp3").toPath(), new byte[16]);
		FeedAdd add = open();
		add.onContextItemSelected(new RoboMenuItem(39)); // add directory, nothing typed: the folder list
		AlertDialog list = dialog();
		// The storage root holds only music, so it is the folder list's first entry.
		assertEquals("music", list.getListView().getAdapter().getItem(0));
		list.getListView().performItemClick(null, 0, 0);
		until(() -> items(dir.getAbsolutePath()).size() == 2);
		assertEquals(3, feed(dir.getAbsolutePath()).type);

		// A file added later is picked up only by the explicit updateFeed on the next line.
		Files.write(new File(dir, "three.mp3").toPath(), new byte[16]);
		MainService.updateFeed(add, feed(dir.getAbsolutePath()).id);
		until(() -> items(dir.getAbsolutePath()).size() == 3);
	}

	@Test
	public void monitoredWebPageBecomesAFeedOfItsMediaLinks() {
		// Of the page's three links, only the mp3 and mp4 become items; the about page does not.
		server.put("/page.html", "text/html", "<a href=\"" + server.url("/m/x.mp3") + "\">x</a> <a href=\"/about.html\">about</a> <a href=\""
				+ server.url("/m/y.mp4") + "\">y</a>");
		FeedAdd add = open();
		add.searchInput.setText(server.url("/page.html"));
		add.onContextItemSelected(new RoboMenuItem(36)); // monitor web page
		until(() -> items(server.url("/page.html")).size() == 2);
		assertEquals(1, feed(server.url("/page.html")).type);
	}

	@Test
	public void readerAccountImportsExportsFeedsAndSyncsReadState() throws Exception {
		// Port 0 lets the system pick a free port, read back when the service host is set.
		HttpServer services = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ReaderServer reader = new ReaderServer();
		reader.register(services);
		services.start();
		try {
			reader.addUser("me@example.org", "pw");
			reader.subscribe("me@example.org", server.url("/b.xml"), "Feed B", "Listen");
			FeedAdd add = open();
			// The service host is switched to the account server after open(), so account requests
			// go there instead of the LocalServer.
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(app.getString(R.string.SERVICEHOST_key), "http://127.0.0.1:" + services.getAddress().getPort()).commit();

			add.onContextItemSelected(new RoboMenuItem(3)); // import the account's subscriptions
			login("me@example.org", "pw");
			ok();
			// Importing the account brings in its one subscription, Feed B, with its single item.
			until(() -> items(server.url("/b.xml")).size() == 1);

			add.mainService.addFeeds(Arrays.asList(server.url("/a.xml")));
			until(() -> items(server.url("/a.xml")).size() == 2);
			add.onContextItemSelected(new RoboMenuItem(4)); // export the feeds to the account
			login("me@example.org", "pw");
			// Export adds Feed A to the account's subscriptions.
			until(() -> reader.subscriptions("me@example.org").contains(server.url("/a.xml")));

			add.onContextItemSelected(new RoboMenuItem(35)); // add the account feed
			login("me@example.org", "pw");
			String account = "http://www.google.com/reader/me@example.org";
			// The account feed is stored under a URI built from the account name and holds all
			// three items, two from A and one from B.
			until(() -> items(account).size() == 3);
			assertEquals(2, feed(account).type);

			Episode first = items(account).get(0);
			// Marking one item read and updating the account feed sends only that item's tagId to
			// the server as read.
			store.setFeedItemColumn(first.episodeId, "completed", true);
			MainService.updateFeed(add, feed(account).id);
			until(() -> reader.readItems("me@example.org").contains(first.tagId));
			assertEquals(1, reader.readItems("me@example.org").size());
		} finally {
			// The server is stopped in finally, so its port is released even when an assertion
			// fails.
			services.stop(0);
		}
	}

	@Test
	public void firstStartOffersToRestoreOldFeedsFromTheOpmlBackup() throws Exception {
		// An OPML backup left in place before first start is what triggers the restore offer.
		File old = app.storage.getBackupOpmlFile();
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), opml("/a.xml", "/b.xml").getBytes(StandardCharsets.UTF_8));
		Host.install();
		Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Host.settle(1);
		// The quick settings wizard is dismissed with its negative button, so that the restore
		// prompt becomes the latest dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (app.getString(R.string.quicksettingswizard).equals(shadowOf((AlertDialog) d).getTitle().toString())) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		}
		Host.settle(1);
		AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Restore old feeds?", shadowOf(restore).getMessage().toString());
		restore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1);
		// Accepting the restore subscribes both feeds listed in the backup.
		assertTrue(feedUris().containsAll(Arrays.asList(server.url("/a.xml"), server.url("/b.xml"))));
	}
}
