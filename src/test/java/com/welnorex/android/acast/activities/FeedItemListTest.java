/*
 * Robolectric tests, on a tall screen so the lists lay out every row, of a feed's episode list,
 * letter-key stepping, the info screens, context and options menus, sorting and bulk actions.
 * setUp stores Alpha (episodes with ids 1 to 3: b, c, a) and Beta (ids 4 to 7: b, c, a, d), in
 * that order, and installs the service. Tests then open the lists through StartupActivity. The
 * static helpers store and mark episodes, pick menu entries, long-press rows, and find dialogs and
 * text. A chosen menu entry is always followed by settling, so the helpers' order matters.
 */
package com.welnorex.android.acast.activities;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J4: the episodes of a feed (FeedItemList) and the info screens, run inside StartupActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FeedItemListTest {
	ACastApplication app;
	FeedStore db;
	MainService service;
	StartupActivity startup;
	/**
	 * Id of Alpha; Beta, stored right after it, is alpha + 1.
	 */
	long alpha;

	/** Stores a feed whose episodes are titled NAME b, NAME c, NAME a, NAME d (pubdate about 1, 2, 3, 4 s); "d" is text only. */
	static long store(FeedStore db, String name, int n) throws Exception {
		Feed feed = new Feed(0, name, "http://127.0.0.1/" + name + ".xml", null, "http://127.0.0.1/", 0, 0, "news", "By " + name,
				"About " + name, 0);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		List<Episode> items = new ArrayList<Episode>();
		for (int i = 0; i < n; i++) {
			String title = name + " " + "bcad".charAt(i);
			boolean media = i < 3;
			items.add(new Episode(0, 0, title, media ? "http://127.0.0.1/" + name + i + ".mp3" : null,
					media ? new File(dir, name + i + ".mp3").getPath() : null, 100, null, 1000L * (i + 1) + name.charAt(0), null, "news", null, null, "About " + title, 60));
		}
		// Gives the new feed's id.
		return db.addFeed(feed, items);
	}

	/** Marks an episode downloaded (its file written) and/or read in the store. */
	static Episode state(FeedStore db, long id, boolean downloaded, boolean read) throws Exception {
		Episode e = db.getFeedItem(id);
		if (downloaded) {
			new File(e.mediaFile).createNewFile();
		}
		e.downloaded = downloaded;
		e.completed = read;
		db.updateFeedItemState(e);
		return e;
	}

	/**
	 * Sees only the latest dialog, and only while it is still showing; an earlier dialog still
	 * open behind it is missed.
	 */
	static Dialog showing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Waits for a dialog other than before (the one showing when the action started) to show. */
	static Dialog awaitDialog(Dialog before) {
		// Identity with before keeps a dialog that was already open from passing for the new one.
		assertTrue("no dialog", Host.settleUntil(() -> showing() != null && showing() != before));
		return showing();
	}

	/** Picks an options-menu entry; a confirmation that follows (from the list's worker thread) is answered OK. */
	static void menu(StartupActivity startup, int id, boolean confirm) {
		// Taken before the selection, so a confirmation shown by it is told apart from what was
		// open before.
		Dialog before = showing();
		startup.onOptionsItemSelected(new RoboMenuItem(id));
		if (confirm) {
			((AlertDialog) awaitDialog(before)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Host.settle(10);
	}

	/** Long-presses a row and picks entry index of its context menu. */
	static void context(ListView list, int row, int index) {
		// getChildAt counts only laid-out rows, so the list position is shifted by the first
		// visible one; performLongClick must report the press handled.
		assertTrue(list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		Host.settle(10);
	}

	/**
	 * Depth-first search for a TextView whose whole text equals text; any other leaf view gives
	 * false.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static String titles(List items) {
		StringBuilder b = new StringBuilder();
		// A null list gives the empty string, so a wait can compare before the adapter is filled;
		// each title is followed by ';'.
		for (Object o : items != null ? items : new ArrayList<Object>()) {
			b.append(((Episode) o).title).append(';');
		}
		return b.toString();
	}

	@Before
	public void setUp() throws Exception {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		db = app.database;
		alpha = store(db, "Alpha", 3);
		store(db, "Beta", 4);
		// The service is kept for the download and play queue checks in the bulk test.
		service = Host.install();
	}

	FeedItemList open(long feedId) {
		// The "class" and "feedid" extras open the episode list inside StartupActivity.
		startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent().putExtra("class", FeedItemList.class.getName()).putExtra("feedid", feedId)).setup().get();
		FeedItemList list = (FeedItemList) startup.activityManager.getCurrentActivity();
		// More than one child means episodes are laid out below the first row.
		assertTrue(Host.settleUntil(() -> list.getListView().getChildCount() > 1)); // the feed's episodes are listed
		return list;
	}

	@Test
	public void episodesOfAFeedFromTheFeedsScreen() throws Exception {
		// Alpha c (id 2) is downloaded.
		state(db, 2, true, false);
		startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent().putExtra("class", FeedsList.class.getName())).setup().get();
		Host.settle(10);
		FeedItemList list = tapFeed("Alpha");
		// Default order is newest first: a (3 s), c (2 s), b (1 s).
		Host.settleUntilEquals("Alpha a;Alpha c;Alpha b;", () -> titles(list.adapter.items));
		assertEquals("Alpha", ((TextView) list.findViewById(R.id.title)).getText().toString());

		// Row 0 is the header, so row 1 is "Alpha a", which has id 3.
		context(list.getListView(), 1, 6); // mark read "Alpha a"
		assertTrue(db.getFeedItem(3).completed);
		// After item 4 the read "Alpha a" is no longer listed.
		menu(startup, 4, false);
		Host.settleUntilEquals("Alpha c;Alpha b;", () -> titles(list.adapter.items));
		menu(startup, 13, false); // view read
		assertTrue(app.prefs.getBoolean(app.getString(R.string.SHOWCOMPLETED_key), false));
		Host.settleUntilEquals("Alpha a;Alpha c;Alpha b;", () -> titles(list.adapter.items));

		menu(startup, 10, false); // sort: title, ascending
		// In the sort dialog entry 1 is title, and the positive button sorts ascending, stored as
		// "1".
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(sort).clickOnItem(1);
		sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
		Host.settleUntilEquals("Alpha a;Alpha b;Alpha c;", () -> titles(list.adapter.items));
		Host.settleUntilEquals("1", () -> db.getSettingOrNull("FEEDITEMLISTSORT"));

		// In title order row 3 is "Alpha c"; entry 5 asks to delete its file and the dialog is
		// confirmed.
		context(list.getListView(), 3, 5); // delete the file of "Alpha c"
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(5);
		assertFalse(db.getFeedItem(2).downloaded);
		assertFalse(new File(db.getFeedItem(2).mediaFile).exists());

		// Row 2 is "Alpha b"; entry 4 opens its info inside StartupActivity.
		context(list.getListView(), 2, 4); // info of "Alpha b", then next
		FeedItemInfo info = (FeedItemInfo) startup.activityManager.getCurrentActivity();
		assertEquals("Alpha b", ((TextView) info.findViewById(R.id.title)).getText().toString());
		info.findViewById(R.id.infonext).performClick();
		assertEquals("Alpha c", ((TextView) info.findViewById(R.id.title)).getText().toString());
		// The counter shows the position in the current list order over its size: c is third of
		// three.
		assertEquals("3/3", ((TextView) info.findViewById(R.id.counter)).getText().toString());
	}

	/** Taps the feeds list's row showing title, as a user picks it, and gives the episode list it opens. */
	FeedItemList tapFeed(String title) {
		// The loop stops at the last child, so when no row shows the title the last row is
		// clicked.
		ListView rows = ((FeedsList) startup.activityManager.getCurrentActivity()).getListView();
		assertTrue(Host.settleUntil(() -> shows(rows, title))); // the feeds are listed
		int row = 0;
		while (row < rows.getChildCount() - 1 && !shows(rows.getChildAt(row), title)) {
			row++;
		}
		// The position passed is the adapter position, as the child index is relative to the first
		// visible row.
		rows.performItemClick(rows.getChildAt(row), rows.getFirstVisiblePosition() + row, 0);
		Host.settle(10);
		return (FeedItemList) startup.activityManager.getCurrentActivity();
	}

	@Test
	public void letterKeyStepsThroughTheFeedsOfThatLetter() throws Exception {
		// Two more feeds starting with A, so the letter has several feeds to step through.
		store(db, "Arts", 1);
		store(db, "Astro", 1);
		startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent().putExtra("class", FeedsList.class.getName())).setup().get();
		FeedsList feeds = (FeedsList) startup.activityManager.getCurrentActivity();
		ListView rows = feeds.getListView();
		assertTrue(Host.settleUntil(() -> shows(rows, "Astro")));
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false); // keys are typed
		rows.requestFocus();
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			rows.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
			// The selected position is one ahead of the adapter index because of the first row.
			selected.add(((Feed) feeds.adapter.items.get(rows.getSelectedItemPosition() - 1)).title);
		}
		// Each press moves to the next feed starting with A in list order, and wraps from the last
		// back to Alpha.
		assertEquals(Arrays.asList("Alpha", "Arts", "Astro", "ACast's Blog", "Alpha"), selected);

		FeedItemList list = open(alpha); // the same in a feed's episodes, below their header
		ListView episodes = list.getListView();
		episodes.requestFocus();
		selected.clear();
		for (int i = 0; i < 4; i++) {
			episodes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
			selected.add(((Episode) list.adapter.items.get(episodes.getSelectedItemPosition() - 1)).title);
		}
		// The episodes are listed a, c, b, so presses step to c and b, wrap to a, then reach c
		// again.
		assertEquals(Arrays.asList("Alpha c", "Alpha b", "Alpha a", "Alpha c"), selected); // "Alpha a" is selected first
	}

	@Test
	public void aSecondFeedShowsItsOwnEpisodes() throws Exception {
		startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent().putExtra("class", FeedsList.class.getName())).setup().get();
		Host.settle(10);
		tapFeed("Alpha");
		// Back returns to the feeds list, so the second tap must open a list for Beta rather than
		// reuse Alpha's.
		startup.onBackPressed();
		Host.settle(5);
		FeedItemList list = tapFeed("Beta");
		// Beta newest first: d (4 s), a, c, b.
		Host.settleUntilEquals("Beta d;Beta a;Beta c;Beta b;", () -> titles(list.adapter.items));
		assertEquals("Beta", ((TextView) list.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void feedInfoAndTextItemInfo() throws Exception {
		open(alpha);
		// Item 14 opens the feed info; with one feed its counter shows 1/1.
		menu(startup, 14, false);
		FeedInfo info = (FeedInfo) startup.activityManager.getCurrentActivity();
		assertEquals("Alpha", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("By Alpha", ((TextView) info.findViewById(R.id.author)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.allinfo)).getText().toString().contains("[Categories] news"));
		assertEquals("1/1", ((TextView) info.findViewById(R.id.counter)).getText().toString());

		// Row 1 of Beta is "Beta d", the newest and text-only; a tap opens its info and marks it
		// read (id 7).
		ListView rows = open(alpha + 1).getListView(); // Beta: a tap on its text-only episode opens its info
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Host.settle(5);
		FeedItemInfo item = (FeedItemInfo) startup.activityManager.getCurrentActivity();
		assertEquals("Beta d", ((TextView) item.findViewById(R.id.title)).getText().toString());
		assertTrue(db.getFeedItem(7).completed);
	}

	@Test
	public void tapThenLongPressActsOnTheLongPressedRow() throws Exception {
		// DEFAULTACTION "4" makes a tap open the row's context menu.
		app.prefs.edit().putString(app.getString(R.string.DEFAULTACTION_key), "4").commit();
		FeedItemList list = open(alpha);
		ListView rows = list.getListView();
		rows.performItemClick(rows.getChildAt(1), 1, 0); // opens the context menu of "Alpha a"
		Dialog tapped = ShadowDialog.getLatestDialog();
		tapped.cancel();
		Host.settle(2);
		// The long press on row 2 must act on "Alpha c" (id 2), not on the tapped "Alpha a" (id
		// 3).
		context(rows, 2, 6); // mark read "Alpha c"
		assertTrue(db.getFeedItem(2).completed);
		assertFalse(db.getFeedItem(3).completed);
	}

	@Test
	public void bulkActionsDoWhatTheirLabelsSay() throws Exception {
		// Alpha b is read and downloaded, while Alpha c is downloaded and unread.
		state(db, 1, true, true); // Alpha b: read, downloaded
		state(db, 2, true, false); // Alpha c: downloaded
		FeedItemList list = open(alpha);
		// Only read episodes lose their files, so Alpha c's file stays.
		menu(startup, 5, true); // delete all read
		assertTrue(Host.settleUntil(() -> !new File(db.getFeedItem(1).mediaFile).exists()));
		assertTrue(new File(db.getFeedItem(2).mediaFile).exists());
		menu(startup, 6, true); // mark all read
		assertTrue(Host.settleUntil(() -> db.getFeedItem(2).completed && db.getFeedItem(3).completed));
		menu(startup, 7, true); // mark all unread
		assertTrue(Host.settleUntil(() -> !(db.getFeedItem(2).completed || db.getFeedItem(3).completed)));
		menu(startup, 3, false); // download all: the unread episodes not yet downloaded
		// Two episodes are queued for download, as Alpha c's file is still in place.
		Host.settleUntilEquals(2, () -> service.getDownloadQueue().size());
		menu(startup, 12, false); // queue all unread
		// The play queue follows list order, newest first: ids 3, 2, 1.
		Host.settleUntilEquals("[3, 2, 1]", () -> service.getQueue().toString());
		menu(startup, 8, true); // delete all
		// Delete all clears both the file and the downloaded flag.
		assertTrue(Host.settleUntil(() -> !new File(db.getFeedItem(2).mediaFile).exists() && !db.getFeedItem(2).downloaded));
	}

	@Test
	public void sortOrderIsKeptAndAppliesWithReadEpisodesShown() throws Exception {
		state(db, 1, false, true);
		// With read episodes shown, the read Alpha b stays in the list and is sorted with the
		// rest.
		app.prefs.edit().putBoolean(app.getString(R.string.SHOWCOMPLETED_key), true).commit();
		List<String> settings = new ArrayList<String>();
		settings.add("FEEDITEMLISTSORT");
		settings.add("1");
		settings.add("FEEDITEMLISTASCENDING");
		settings.add("true");
		// setSettings takes one flat list of alternating keys and values.
		db.setSettings(settings);
		FeedItemList list = open(alpha);
		int playerType = list.listOptions.playerType;
		// With these stored settings the list opens in c, b, a order.
		Host.settleUntilEquals("Alpha c;Alpha b;Alpha a;", () -> titles(list.adapter.items));
		menu(startup, 10, false); // date, descending
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(sort).clickOnItem(0);
		// Entry 0 with the neutral button gives date order newest first: a, c, b.
		sort.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.settle(10);
		Host.settleUntilEquals("Alpha a;Alpha c;Alpha b;", () -> titles(list.adapter.items));
		assertTrue(Host.settleUntil(() -> "0".equals(db.getSettingOrNull("FEEDITEMLISTSORT")))); // the order is stored
		// Only the sort key is rewritten; the stored ascending flag keeps "true".
		assertEquals("true", db.getSettingOrNull("FEEDITEMLISTASCENDING"));
		// Re-sorting leaves the list options' player type unchanged.
		assertEquals(playerType, list.listOptions.playerType);
	}
}
