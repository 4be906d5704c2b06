/*
 * Exercises subscribing by URL from FeedAdd inside StartupActivity, against a LocalServer serving
 * generated RSS. start() accepts the EULA, points the service host preference at the test server
 * (the feed icon scaler goes there), installs the service and opens the add screen; stop() closes
 * the server. typeAndAdd opens a fresh FeedAdd, types text and picks item 34, and feed() finds a
 * stored feed by title. texts() and titles() flatten views and feed lists into newline-joined
 * strings for contains checks. The main test adds a plain and a login-protected feed and finds
 * both in the list, grid and category screens; the others cover a failed login and empty input.
 */
package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.model.Feed;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job J2: subscribing to feeds by URL from the add screen, with the login dialog for a feed that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class FeedSubscribeTest {

	private LocalServer server;
	private ACastApplication app;
	private StartupActivity startup;

	/** An RSS 2.0 feed with the given category and one item per guid. */
	static String rss(String title, String category, String... guids) {
		// The channel carries the title, a category that later names the feed's category group,
		// and an image URL on port 9 of the loopback address.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>").append(title)
				.append("</title><link>http://127.0.0.1/</link><category>").append(category)
				.append("</category><image><url>http://127.0.0.1:9/logo.png</url></image>");
		for (int i = 0; i < guids.length; i++) {
			// Item i is titled "<title> <guid>" and dated day i + 1, so for News, n1 is 01 Jan and
			// n2 is 02 Jan, the newer one.
			sb.append("<item><title>").append(title).append(' ').append(guids[i]).append("</title><guid>").append(guids[i])
					.append("</guid><pubDate>Mon, 0").append(i + 1).append(" Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"http://127.0.0.1:9/")
					.append(guids[i]).append(".mp3\" length=\"1000\" type=\"audio/mpeg\"/></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	@Before
	public void start() throws Exception {
		server = new LocalServer();
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		// the image scaler the feed icons go through is a fixed service host: here the test server, which has no icons
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true)
				.putString(app.getString(R.string.SERVICEHOST_key), server.url("")).commit();
		Host.install();
		startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("class", FeedAdd.class.getName())).setup().get();
		Host.settle(2);
	}

	@After
	public void stop() {
		server.close();
	}

	private FeedAdd typeAndAdd(String text) {
		// Navigating again each time puts a fresh FeedAdd in front, so a second call does not
		// reuse the previous screen's state.
		startup.navigateTo(new Intent(startup, FeedAdd.class));
		Host.settle(1);
		FeedAdd add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
		add.searchInput.setText(text);
		add.onContextItemSelected(new RoboMenuItem(34));
		Host.settle(1);
		return add;
	}

	private Feed feed(String title) {
		// getFeeds is cast unchecked to a List of Feed; no match returns null, which the waits
		// below treat as not yet stored.
		for (Feed feed : (List<Feed>) app.database.getFeeds(false)) {
			if (title.equals(feed.title)) {
				return feed;
			}
		}
		return null;
	}

	private static String texts(View view) {
		// A TextView contributes its text plus a newline; a ViewGroup contributes its children in
		// order; any other view yields an empty string.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void subscribesTwoFeedsByUrlOneBehindALogin() throws Exception {
		server.put("/news.xml", "application/rss+xml", rss("News", "Science", "n1", "n2"));
		server.put("/club.xml", "application/rss+xml", rss("Club", "Talk", "c1")).protect("/club.xml", "joe", "secret");

		typeAndAdd(server.url("/news.xml"));
		// Waits for both the stored feed and the dialog offering to open it, checked by its
		// message text.
		assertTrue(Host.settleUntil(() -> feed("News") != null && ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Do you want to open the added feed?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		// Both items, n1 and n2, are stored.
		assertEquals(2, app.database.getFeedItemsForFeed(feed("News").id, "pubdate", true).size());
		assertTrue(server.hits("/imagescaler") > 0); // its icon failed: the feed is there all the same
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		open.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button opens FeedItemList as the current local activity.
		assertTrue(Host.settleUntil(() -> startup.getLocalActivityManager().getCurrentActivity() instanceof FeedItemList));
		FeedItemList items = (FeedItemList) startup.getLocalActivityManager().getCurrentActivity();
		assertTrue(Host.settleUntil(() -> texts(items.getWindow().getDecorView()).contains("News n2")));

		// the scaler answers from here on: the next feed's icon is stored under the storage root
		server.put("/imagescaler", "image/png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/icon.png")));
		typeAndAdd(server.url("/club.xml"));
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// A protected feed first shows the authorize dialog, and nothing is stored until
		// credentials are given.
		assertEquals(app.getString(R.string.authorize), shadowOf(login).getTitle().toString());
		((TextView) login.findViewById(R.id.username)).setText("joe");
		((TextView) login.findViewById(R.id.password)).setText("secret");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.settleUntil(() -> feed("Club") != null));
		// The username entered in the dialog is kept on the feed.
		assertEquals("joe", feed("Club").username);
		// Club's icon came from the answering scaler and is a file on disk; News's icon, fetched
		// while the scaler failed, does not exist.
		assertTrue(new java.io.File(feed("Club").icon).isFile());
		assertFalse(new java.io.File(feed("News").icon).exists());
		Host.settleUntilEquals(1, () -> app.database.getFeedItemsForFeed(feed("Club").id, "pubdate", true).size());

		startup.navigateTo(new Intent(startup, FeedsList.class));
		FeedsList feedsList = (FeedsList) startup.getLocalActivityManager().getCurrentActivity();
		// This wait is not asserted itself; the assert below passes the row text as its message,
		// so a failure shows what was listed.
		Host.settleUntil(() -> feedsList.adapter.items != null
				&& titles(feedsList.adapter.items).contains("News") && titles(feedsList.adapter.items).contains("Club"));
		String rows = titles(feedsList.adapter.items);
		assertTrue(rows, rows.contains("News") && rows.contains("Club"));
		startup.navigateTo(new Intent(startup, FeedsGrid.class));
		View gridView = startup.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		Host.settleUntil(() -> texts(gridView).contains("News") && texts(gridView).contains("Club"));
		String grid = texts(gridView);
		assertTrue(grid, grid.contains("News") && grid.contains("Club"));
		startup.navigateTo(new Intent(startup, CategoryList.class));
		CategoryExpandableAdapter categories = ((CategoryList) startup.getLocalActivityManager().getCurrentActivity()).adapter;
		// Scans each category group for one whose children include News and returns that group's
		// label, expected to be the RSS category Science.
		Host.settleUntilEquals("Science", () -> {
			String science = null;
			for (int g = 0; g < categories.getGroupCount(); g++) {
				if (titles(categories.getChildrenForGroup(g)).contains("News")) {
					science = ((TextView) categories.getGroupView(g, false, null, null)).getText().toString();
				}
			}
			return science;
		});
	}

	private static String titles(List<Feed> feeds) {
		StringBuilder sb = new StringBuilder();
		for (Feed feed : feeds) {
			sb.append(feed.title).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void wrongCredentialsSubscribeNothing() {
		server.put("/club.xml", "application/rss+xml", rss("Club", "Talk", "c1")).protect("/club.xml", "joe", "secret");
		typeAndAdd(server.url("/club.xml"));
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) login.findViewById(R.id.username)).setText("joe");
		((TextView) login.findViewById(R.id.password)).setText("guess");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the wrong password, the only outcome is a toast starting with "Could not add".
		assertTrue(Host.settleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not add")));
		// The rejected feed is not stored.
		assertNull(feed("Club"));
	}

	@Test
	public void emptyInputShowsItsMessage() {
		typeAndAdd("");
		// With nothing typed, the add action only shows this message.
		assertEquals(app.getString(R.string.norssfeedorradioenteredintheinputfield), ShadowToast.getTextOfLatestToast());
	}
}
