/*
 * Tests FeedAdd against a local HttpServer that serves DirectoryServer's catalogue, with the
 * service-host preference pointed at that server and FeedAdd opened inside StartupActivity. One
 * long test drives every search menu item with two queries, then find in results, a category
 * listing, and info, add and preview on one result. It ends with the add button's episode search
 * and the empty-field case. search wraps typing, selecting and waiting, and sorts the titles so
 * server order doesn't matter; awaitAdded and stored find a subscribed feed by URI. The server
 * starts when the test instance is built and is stopped after the test.
 */
package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.FeedEntry;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DirectoryServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job J9: FeedAdd's directory searches, category browse and the actions on a result, against the directory stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedAddSearchTest {

	/**
	 * Built in the field initialiser, so it is listening before the test method runs.
	 */
	private final HttpServer services = startServices();
	/**
	 * Port 0 in the bind address lets the system pick a free port; base is read back from the
	 * bound address.
	 */
	private final String base = "http://127.0.0.1:" + services.getAddress().getPort();
	private StartupActivity startup;
	private FeedAdd add;

	private static HttpServer startServices() {
		try {
			// A backlog of 0 leaves the queue length to the system default.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			new DirectoryServer(DirectoryServer.CATALOGUE).register(server);
			server.start();
			return server;
		} catch (Exception e) {
			// The checked exception is rethrown unchecked so the call can sit in a field
			// initialiser.
			throw new RuntimeException(e);
		}
	}

	@After
	public void stop() {
		// stop(0) closes the server without waiting for open exchanges, freeing its port.
		services.stop(0);
	}

	@Test
	public void searchesBrowseAndActOnAResult() {
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		// Every directory request goes to base once SERVICEHOST holds it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true)
				.putString(app.getString(R.string.SERVICEHOST_key), base).commit();
		Host.install();
		// The "class" extra names the activity that StartupActivity starts inside itself.
		startup = Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("class", FeedAdd.class.getName())).setup().get();
		Host.settle(3);
		add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();

		// every search of the search button, for two queries: directory, feed search, the two OPML searches, the search page
		List<String> science = Arrays.asList("Lab Notes", "Star Field");
		List<String> news = Arrays.asList("Byte Size", "Lab Notes", "Level Up Radio", "The Morning Brief", "World Desk");
		// Each of items 16 to 20 must give the same sorted titles for both queries; the count of 5
		// checks that the adapter shows exactly the news results.
		for (int id : new int[] { 16, 17, 18, 19, 20 }) {
			assertEquals("search " + id, science, search("science", id));
			assertEquals("Found 2 results", ShadowToast.getTextOfLatestToast());
			assertEquals("search " + id, news, search("news", id));
			assertEquals(5, add.getListAdapter().getCount());
		}
		// the feed search gets the whole query, '&' and all
		assertEquals(Arrays.asList("Lab Notes"), search("science & physics", 17));
		// the message search gives each author's timeline feed
		search("space science", 22);
		// The result's URL is built on base, and its description carries the author id.
		assertEquals(base + "/statuses/user_timeline.atom?id=starfield", ((FeedEntry) add.searches.get(0)).url);
		assertEquals("starfield", ((FeedEntry) add.searches.get(0)).description);

		// find next: the first result holding the typed text
		search("news", 16);
		add.searchInput.setText("world");
		add.findViewById(R.id.findinresults).performClick();
		// After find next, searchCount is one past the index of the matching result.
		assertEquals("World Desk", ((FeedEntry) add.searches.get(add.searchCount - 1)).title);

		// a category lists its feeds; info, add and preview on one of them
		assertEquals(Arrays.asList("Byte Size", "Code Cast"), search("", 71));
		// a tap on the second row opens its menu, as a long press does
		add.getListView().performItemClick(add.getListView().getChildAt(1), 1, 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // info
		assertEquals("Code Cast", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Item 51 subscribes to the selected result once the confirm dialog's positive button is
		// clicked.
		add.onContextItemSelected(new RoboMenuItem(51));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Feed feed = awaitAdded(app, base + "/feeds/code-cast.xml");
		assertEquals("Code Cast", feed.title);
		// Both episodes of the added feed are stored with it.
		assertEquals(2, app.database.getFeedItemsForFeed(feed.id, null, null).size());
		// Item 52 previews the result, opening FeedItemInfo with its episodes passed as a
		// serializable list.
		add.onContextItemSelected(new RoboMenuItem(52));
		assertTrue(Host.settleUntil(() -> startup.getLocalActivityManager().getCurrentActivity() instanceof FeedItemInfo));
		FeedItemInfo info = (FeedItemInfo) startup.getLocalActivityManager().getCurrentActivity();
		assertEquals(2, ((List) info.getIntent().getSerializableExtra("feeditems")).size());

		// the episode search of the add button subscribes to the search feed; an empty field only shows its message
		startup.navigateTo(new Intent(startup, FeedAdd.class));
		Host.settle(2);
		add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
		add.searchInput.setText("venus");
		add.onContextItemSelected(new RoboMenuItem(40));
		// Item 40 subscribes to a search feed whose URL carries the query and whose title is
		// "Search: venus".
		assertEquals("Search: venus", awaitAdded(app, base + "/search/rss?q=venus").title);
		add.searchInput.setText("");
		add.onContextItemSelected(new RoboMenuItem(19));
		assertEquals(app.getString(R.string.nosearchtermenteredintheinputfield), ShadowToast.getTextOfLatestToast());
		// With an empty field only the message shows, and no progress dialog is opened.
		assertNull(add.progressDialog);
	}

	/** Types the query, picks the menu item and waits for the results; gives their titles in order. */
	private List<String> search(String query, int id) {
		add.searchInput.setText(query);
		add.onContextItemSelected(new RoboMenuItem(id));
		// The results are in place only once the progress dialog field is cleared.
		assertTrue(Host.settleUntil(() -> add.progressDialog == null));
		Host.settle(1); // runs the result's list update, posted before the progress dialog goes
		List<String> titles = new ArrayList<String>();
		for (Object entry : add.searches) {
			titles.add(((FeedEntry) entry).title);
		}
		// Sorting makes the comparison independent of the order the server returned.
		Collections.sort(titles);
		return titles;
	}

	/**
	 * Waits for the stored feed, the service's "open the added feed?" question (asked once its episodes are stored) and
	 * the "Added" toast that ends the add, then gives the feed. The question can come before this is called, so it is
	 * not told apart by the dialog before.
	 */
	private static Feed awaitAdded(ACastApplication app, String uri) {
		// All three conditions must hold at once; stored is queried again each time because the
		// feed appears only after the add. The wait's result isn't checked, and only a missing
		// feed fails below.
		Host.settleUntil(() -> stored(app, uri) != null && ShadowToast.showedToast("Added " + stored(app, uri).title)
				&& ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Do you want to open the added feed?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		Feed feed = stored(app, uri);
		if (feed == null) {
			throw new AssertionError("not subscribed: " + uri);
		}
		return feed;
	}

	private static Feed stored(ACastApplication app, String uri) {
		// Scans every feed linearly and gives the first whose URI equals the given one, or null
		// when none does.
		for (Feed feed : (List<Feed>) app.database.getFeeds(false)) {
			if (uri.equals(feed.uri)) {
				return feed;
			}
		}
		return null;
	}
}
