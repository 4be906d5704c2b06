/*
 * Exercises the settings screen and the feed manage screen inside StartupActivity by tapping rows
 * as a user does and answering the dialogs they open. Each test then checks the side effects in
 * shared preferences, the database, the alarm manager, the storage root, the file system, the icon
 * cache and component state. The helpers build on one another: type and choose call tap, type
 * calls ok, and each of them settles the main looper after acting. The first test ends with
 * app.onCreate and a fresh launch to show the settings survive a restart. The feed-manage tests
 * read the feed or source row back from the database.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.receivers.MediaButtonReceiver;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J12: the settings screen (PreferenceEdit) and a feed's manage screen (FeedManage), inside StartupActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The application Robolectric creates for the test run, taken when each test instance is
	 * built.
	 */
	ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();

	/** Taps the preference's row as the user does; returns the dialog it opens, or null. */
	static AlertDialog tap(PreferenceActivity screen, int key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		// key is a string resource id, resolved to the preference key it names.
		Object pref = root.findPreference(screen.getString(key));
		// Remembered so that a dialog left over from an earlier tap is not mistaken for one this
		// tap opened.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
			// The adapter row is found by reference. onItemClick on the root screen then does what
			// a row tap does: checkbox rows toggle and dialog rows open. A key with no matching
			// row clicks nothing.
			if (root.getRootAdapter().getItem(i) == pref) {
				root.onItemClick(null, null, i, 0);
			}
		}
		Host.settle(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when the tap opened no new dialog, as for a checkbox row.
		return dialog != before ? (AlertDialog) dialog : null;
	}

	static void ok(AlertDialog dialog) {
		// The positive button runs the dialog's OK handling, which is where the value gets stored.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1);
	}

	static void type(PreferenceActivity screen, int key, String text) {
		AlertDialog dialog = tap(screen, key);
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		ok(dialog);
	}

	static void choose(PreferenceActivity screen, int key, int index) {
		// For list preferences: index is the position of the entry in the opened dialog's list.
		shadowOf(tap(screen, key)).clickOnItem(index);
		Host.settle(1);
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that checks the view itself before its children and returns the first
		// match. It returns null if no view of the type is found.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	boolean pref(int key) {
		// Reads the boolean preference, with false when it is absent.
		return app.prefs.getBoolean(app.getString(key), false);
	}

	@Test
	public void settingsFromTheMenuTakeEffectAndSurviveARestart() throws Exception {
		long feedId = FeedItemListTest.store(app.database, "Alpha", 1);
		app.prefs.edit().putBoolean("EULAACCEPTED", true).commit();
		StartupActivity startup = StartupActivityTest.launch();
		// Menu item 2003 is the one that brings up PreferenceEdit in the host, as the cast below
		// requires.
		shadowOf((Activity) startup).clickMenuItem(2003);
		Host.settle(1);
		PreferenceEdit settings = (PreferenceEdit) StartupActivityTest.current(startup);
		// The version row's summary ends with the database version.
		assertTrue(settings.findPreference(app.getString(R.string.VERSION_key)).getSummary().toString().endsWith(" DB=70)"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		choose(settings, R.string.SCHEDULEDUPDATE_key, 1); // every hour
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Choice 1 schedules a repeating alarm with a 3600000 ms interval. Its trigger time is
		// also stored, as text, in the NEXTALARM setting.
		assertEquals(3600000L, alarm.interval);
		assertEquals("com.example.acast.intent.ACTION_ALARM_UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());
		assertEquals("" + alarm.triggerAtTime, app.database.getSettingOrNull("NEXTALARM"));
		choose(settings, R.string.SCHEDULEDUPDATE_key, 0); // off
		// Choosing 0 cancels the alarm, leaving none scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		AlertDialog dir = tap(settings, R.string.STORAGE_key);
		dir.findViewById(R.id.browse).performClick();
		AlertDialog roots = (AlertDialog) ShadowDialog.getLatestDialog();
		int tmp = 0;
		// Scans the list of roots for "/tmp/acast". If it is absent, the index runs past the end
		// and the adapter throws.
		while (!"/tmp/acast".equals(roots.getListView().getAdapter().getItem(tmp))) {
			tmp++;
		}
		shadowOf(roots).clickOnItem(tmp);
		// Confirming the roots list copies the chosen root into the storage dialog's edit field.
		ok(roots);
		EditText path = (EditText) dir.findViewById(R.id.storageedit);
		assertEquals("/tmp/acast", path.getText().toString());
		File root = new File(app.getCacheDir(), "store2");
		path.setText(root.getPath());
		ok(dir);
		// The new root is stored with a trailing slash, and the directory is created.
		assertEquals(root.getPath() + "/", app.storage.getRoot());
		assertTrue(root.isDirectory());

		File nomedia = new File(root, ".nomedia");
		// Two rounds toggle each checkbox on and then off, so both states are checked. The
		// .nomedia file exists exactly while hiding is on. The receiver's setting is 1 (enabled)
		// or 2 (disabled) according to the resume preference.
		for (int i = 0; i < 2; i++) {
			tap(settings, R.string.HIDECONTENTFROMMEDIAPLAYER_key);
			assertEquals(pref(R.string.HIDECONTENTFROMMEDIAPLAYER_key), nomedia.exists());
			tap(settings, R.string.RESUMEWITHMEDIABUTTON_key);
			assertEquals(pref(R.string.RESUMEWITHMEDIABUTTON_key) ? 1 : 2,
					app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MediaButtonReceiver.class)));
		}

		type(settings, R.string.BITMAPCACHESIZE_key, "7");
		// Reflection reads the cache's capacity field to show the new size of 7 takes effect at
		// once.
		Object cache = ReflectionHelpers.getField(IconCache.INSTANCE, "bitmapCache");
		assertEquals(7, (int) ReflectionHelpers.getField(cache, "capacity"));

		// Tapping the experimental player row both turns it on and opens an explanatory dialog.
		AlertDialog experimental = tap(settings, R.string.EXPERIMENTALPLAYER_key);
		assertTrue(pref(R.string.EXPERIMENTALPLAYER_key));
		assertTrue(shadowOf(experimental).getMessage().toString().startsWith("The experimental player plays MP3"));

		AlertDialog speed = tap(settings, R.string.SPEED_key);
		SeekBar bar = find(speed.getWindow().getDecorView(), SeekBar.class);
		// The speed label is the first child of the seek bar's parent.
		TextView label = (TextView) ((ViewGroup) bar.getParent()).getChildAt(0);
		assertEquals("1.0x", label.getText().toString());
		// Progress is in tenths of the speed, so 10 shows "1.0x" and 15 shows "1.5x".
		bar.setProgress(15);
		assertEquals("1.5x", label.getText().toString());
		ok(speed);
		assertEquals(15, app.prefs.getInt(app.getString(R.string.SPEED_key), 0));
		// Reopening the dialog shows the saved progress of 15.
		assertEquals(15, find(tap(settings, R.string.SPEED_key).getWindow().getDecorView(), SeekBar.class).getProgress());

		choose(settings, R.string.DEFAULTVIEW_key, 2); // Filter
		choose(settings, R.string.DEFAULTACTION_key, 3); // Info

		// a restart: the application is created again and the launcher starts the app
		app.recentIntents.clear();
		app.onCreate();
		assertEquals(root.getPath() + "/", app.storage.getRoot());
		startup = StartupActivityTest.launch();
		// The default view chosen earlier, entry 2, makes the relaunch open FilterList.
		StartupActivityTest.assertInHost(startup, FilterList.class);
		startup.navigateTo(new Intent(startup, FeedItemList.class).putExtra("feedid", feedId));
		Host.settle(5);
		ListView rows = ((FeedItemList) StartupActivityTest.current(startup)).getListView();
		assertTrue(Host.settleUntil(() -> FeedItemListTest.shows(rows, "Alpha b")));
		// With default action 3 chosen, clicking the episode row opens FeedItemInfo.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Host.settle(5);
		StartupActivityTest.assertInHost(startup, FeedItemInfo.class);
	}

	/**
	 * Opens FeedManage directly in a fresh host. A null source edits the feed row itself;
	 * otherwise it edits the named source of that account.
	 */
	static FeedManage open(long feedId, String source) {
		Host.install();
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, new Intent()
				.putExtra("class", FeedManage.class.getName()).putExtra("feedid", feedId).putExtra("source", source)).setup().get();
		Host.settle(1);
		return (FeedManage) StartupActivityTest.current(startup);
	}

	@Test
	public void feedManageWritesEachSettingToTheFeedRow() throws Exception {
		long id = FeedItemListTest.store(app.database, "Alpha", 1);
		app.prefs.edit().putBoolean("EULAACCEPTED", true).commit();
		StartupActivity startup = StartupActivityTest.launch();
		ListView rows = ((FeedsList) StartupActivityTest.current(startup)).getListView();
		assertTrue(Host.settleUntil(() -> FeedItemListTest.shows(rows, "Alpha")));
		int row = 0;
		// Skips rows that are not Feed items to reach the first feed row.
		while (!(rows.getItemAtPosition(row) instanceof Feed)) {
			row++;
		}
		// Context menu entry 1 opens FeedManage.
		FeedItemListTest.context(rows, row, 1); // manage
		FeedManage manage = (FeedManage) StartupActivityTest.current(startup);
		type(manage, R.string.TITLE_key, "My Alpha");
		type(manage, R.string.CATEGORIES_key, "talk,news");
		int[] flags = { R.string.UPDATEALARM_key, R.string.DOWNLOADDISABLED_key, R.string.ONLYCHARGING_key, R.string.ONLYWIFI_key };
		for (int flag : flags) {
			// Each tap turns one checkbox from off to on.
			tap(manage, flag);
		}
		AlertDialog rating = tap(manage, R.string.RATING_key);
		// The rating is set on the dialog's RatingBar before OK stores it.
		find(rating.getWindow().getDecorView(), RatingBar.class).setRating(4);
		ok(rating);
		type(manage, R.string.USERNAME_key, "joe");
		type(manage, R.string.PASSWORD_key, "secret");

		Feed feed = app.database.getFeed(id);
		assertEquals("My Alpha", feed.customTitle);
		// The custom title is stored apart from the feed's own title, which stays unchanged.
		assertEquals("Alpha", feed.title);
		assertEquals("talk,news", feed.category);
		assertTrue(feed.updatedAlarm && feed.inactive && feed.onlyCharging && feed.onlyWifi);
		assertEquals(4f, feed.rating, 0f);
		assertEquals("joe", feed.username);
		assertEquals("secret", feed.password);
		// back in the feeds list, the row shows the new title
		startup.onBackPressed();
		assertTrue(Host.settleUntil(() -> FeedItemListTest.shows(((FeedsList) StartupActivityTest.current(startup)).getListView(), "My Alpha")));

		// opened again after a restart, the screen shows the stored values
		manage = open(id, null);
		assertEquals("My Alpha", ((EditTextPreference) manage.findPreference(app.getString(R.string.TITLE_key))).getText());
		for (int flag : flags) {
			assertTrue(((CheckBoxPreference) manage.findPreference(app.getString(flag))).isChecked());
		}
		assertEquals(4f, find(tap(manage, R.string.RATING_key).getWindow().getDecorView(), RatingBar.class).getRating(), 0f);
	}

	@Test
	public void feedManageOfAReaderSourceWritesTheSourceRow() throws Exception {
		long id = FeedItemListTest.store(app.database, "Reader", 0);
		Feed account = app.database.getFeed(id);
		// Type 2 plus a summary keyed "src1" is saved by the sync with no episodes. This gives the
		// account a source row for FeedManage to edit.
		account.type = 2;
		account.summaries = new HashMap();
		account.summaries.put("src1", new FeedSummary(-1, id, "src1", "http://127.0.0.1/s.xml", "Source", null, "talk", null, null, 0));
		app.database.syncFeedItems(id, account, new ArrayList<Episode>(), false, 0, 0, 0);
		FeedManage manage = open(id, "src1");
		assertEquals("talk", ((EditTextPreference) manage.findPreference(app.getString(R.string.CATEGORIES_key))).getText());
		type(manage, R.string.TITLE_key, "My Source");
		tap(manage, R.string.ONLYWIFI_key);

		FeedSummary source = app.database.getGoogleReaderFeed(id, "src1");
		assertEquals("My Source", source.customTitle);
		assertTrue(source.onlyWifi);
		Feed feed = app.database.getFeed(id);
		// Edits made for a source land only on its summary row. The account's feed row keeps a
		// null custom title and onlyWifi false.
		assertNull(feed.customTitle);
		assertFalse(feed.onlyWifi);
	}
}
