/*
 * Tests the filter tab with data built by FeedItemListTest's static helpers: setUp stores feed
 * Alpha with three episodes and Beta with four, sets six filter memory buttons and starts the
 * service. open() starts StartupActivity on FeedsList and clicks the filter tab. menu() picks an
 * option item on StartupActivity and waits for a new dialog, and filter() drives the filter
 * dialog. Filter, sort, limit and memory button state is read back from the database settings.
 * Tests run with a 1200dp screen height.
 */
package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.welnorex.android.acast.activities.FeedItemListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J5: the filter tab (FilterList) with its filter, sort and search dialogs, memory buttons and bulk actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FilterListTest {
	ACastApplication app;
	FeedStore db;
	MainService service;
	StartupActivity startup;

	@Before
	public void setUp() throws Exception {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		db = app.database;
		store(db, "Alpha", 3);
		store(db, "Beta", 4);
		app.prefs.edit().putString(app.getString(R.string.FILTERMEMORYBUTTONS_key), "6").commit();
		service = Host.install();
	}

	FilterList open() {
		startup = Robolectric.buildActivity(StartupActivity.class, new Intent().putExtra("class", FeedsList.class.getName())).setup()
				.get();
		Host.settle(5);
		startup.findViewById(R.id.tabfilter).performClick();
		Host.settle(10);
		return (FilterList) startup.activityManager.getCurrentActivity();
	}

	AlertDialog menu(int menuId) {
		// The dialog showing before is remembered, so awaitDialog can wait for a different one.
		android.app.Dialog before = showing();
		startup.onOptionsItemSelected(new RoboMenuItem(menuId));
		return (AlertDialog) awaitDialog(before);
	}

	/** The filter dialog: each named three-state button pressed once per mention (null, true, false), type, feed. */
	void filter(int type, String feed, int... buttons) {
		AlertDialog d = menu(2);
		// Per the doc above, the buttons cycle null, true, false, so mentioning completed twice
		// selects false, which here means unread.
		for (int id : buttons) {
			d.findViewById(id).performClick();
		}
		((Spinner) d.findViewById(R.id.type)).setSelection(type);
		Spinner feeds = (Spinner) d.findViewById(R.id.feed);
		// The feed is picked by matching spinner text; with no match, the spinner keeps its
		// current selection.
		for (int i = 0; i < feeds.getCount(); i++) {
			if (feed.equals(feeds.getItemAtPosition(i))) {
				feeds.setSelection(i);
			}
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
	}

	@Test
	public void filteredListFromTheFilterTab() throws Exception {
		state(db, 4, false, true); // Beta b read
		FilterList list = open();
		// Beta b is read and still listed at first; the default view hides nothing.
		Host.settleUntilEquals("Beta d;Beta a;Alpha a;Beta c;Alpha c;Beta b;Alpha b;", () -> titles(list.adapter.items));

		filter(0, "Beta", R.id.completed, R.id.completed); // unread episodes of Beta
		// Limiting to Beta and unread drops Beta b: d, a, c remain.
		Host.settleUntilEquals("Beta d;Beta a;Beta c;", () -> titles(list.adapter.items));
		Host.settleUntilEquals("Beta", () -> db.getSettingOrNull("FILTERFEED")); // stored after FILTER
		// The filter is stored as a comma-separated row of booleans, checked here by its prefix.
		assertTrue(db.getSettingOrNull("FILTER").startsWith("false,false,false,false,false,true,"));

		ToggleButton m1 = (ToggleButton) list.findViewById(R.id.m1);
		android.app.Dialog before = showing();
		m1.performLongClick(); // name and store the current filter
		AlertDialog name = (AlertDialog) awaitDialog(before);
		((TextView) name.findViewById(R.id.input)).setText("Beta new");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(2);
		assertEquals("Beta new", db.getSettingOrNull("M1NAME"));
		assertEquals("Beta new", m1.getText().toString());

		AlertDialog search = menu(12); // search "d" with the flags cleared
		((TextView) search.findViewById(R.id.search_edit)).setText("D");
		((CheckBox) search.findViewById(R.id.searchall)).setChecked(true);
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
		Host.settleUntilEquals("Beta d;", () -> titles(list.adapter.items));

		// The stored filter replaces the search result and checks the button.
		m1.performClick(); // the stored filter comes back
		Host.settle(10);
		assertTrue(m1.isChecked());
		Host.settleUntilEquals("Beta d;Beta a;Beta c;", () -> titles(list.adapter.items));

		AlertDialog sort = menu(3); // title, ascending
		// List item 1 chooses title order, giving a, c, d and the label Title.
		shadowOf(sort).clickOnItem(1);
		sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
		Host.settleUntilEquals("Beta a;Beta c;Beta d;", () -> titles(list.adapter.items));
		assertEquals("Title", ((TextView) list.findViewById(R.id.sort)).getText().toString());
		Host.settleUntilEquals("false", () -> db.getSettingOrNull("ASCENDING")); // the last setting the sort stores

		// A new StartupActivity is built, so the sort order and filter shown come only from what
		// the database kept.
		FilterList reopened = open(); // the filter is kept in the database settings
		Host.settleUntilEquals("Beta a;Beta c;Beta d;", () -> titles(reopened.adapter.items));
	}

	@Test
	public void typeFilterAndBulkActions() throws Exception {
		state(db, 1, true, true); // Alpha b: read, downloaded
		state(db, 2, true, false); // Alpha c: downloaded
		FilterList list = open();
		// Type 3 with every feed leaves only Beta d.
		filter(3, "All"); // type: text
		Host.settleUntilEquals("Beta d;", () -> titles(list.adapter.items));
		// Type 1 with feed Alpha lists all three Alpha episodes.
		filter(1, "Alpha"); // type: audio
		Host.settleUntilEquals("Alpha a;Alpha c;Alpha b;", () -> titles(list.adapter.items));

		// Delete all read removes only episode 1's file, because it is read; episode 2 is unread
		// and keeps its file.
		menu(8).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // delete all read
		Host.settle(10);
		assertFalse(new File(db.getFeedItem(1).mediaFile).exists());
		assertTrue(new File(db.getFeedItem(2).mediaFile).exists());
		startup.onOptionsItemSelected(new RoboMenuItem(10)); // download all
		Host.settle(10);
		// Download all queues two episodes.
		Host.settleUntilEquals(2, () -> service.getDownloadQueue().size());

		AlertDialog limit = menu(2); // limit "1"
		((Spinner) limit.findViewById(R.id.limit)).setSelection(8);
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
		Host.settleUntilEquals("Alpha a;", () -> titles(list.adapter.items));
		Host.settleUntilEquals("8", () -> db.getSettingOrNull("LIMIT"));

		// other types, bookmarked, read, downloaded and a feed: seven icons for six slots
		filter(6, "Alpha", R.id.bookmarked, R.id.completed, R.id.downloaded);
		Host.settleUntilEquals(6, () -> {
			int shown = 0;
			for (int id : new int[] { R.id.filtericon0, R.id.filtericon1, R.id.filtericon2, R.id.filtericon3, R.id.filtericon4, R.id.filtericon5 }) {
				shown += list.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			return shown;
		});
	}
}
