package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedItemListTest {
	StartupActivity startup;
	FeedStore db;

	static long store(FeedStore db, String name, int n) throws Exception {
		Feed feed = new Feed(0, name, "http://127.0.0.1/" + name + ".xml", null, "http://127.0.0.1/", 0, 0, "news", "Author " + name, "About " + name, 0);
		List<Episode> items = new ArrayList<Episode>();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		for (int i = 0; i < n; i++) {
			items.add(new Episode(0, 0, name + " ep" + i, "http://127.0.0.1/" + name + i + ".mp3", new File(dir, name + i + ".mp3").getPath(), 100 + i, null,
					1000L * (i + 1), null, "news", null, null, "desc " + i, 60));
		}
		return db.addFeed(feed, items);
	}

	Dialog awaitDialog(Dialog before) {
		for (int i = 0; i < 200; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != before && d != null && d.isShowing()) {
				return d;
			}
			Host.settle(1);
		}
		fail("no dialog");
		return null;
	}

	void menu(int id) {
		startup.onOptionsItemSelected(new RoboMenuItem(id));
		Host.settle(3);
	}

	void confirm(int id) {
		Dialog before = ShadowDialog.getLatestDialog();
		startup.onOptionsItemSelected(new RoboMenuItem(id));
		((AlertDialog) awaitDialog(before)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(5);
	}

	void ctx(FeedItemList list, int row, int index) {
		ListView lv = list.getListView();
		assertTrue(lv.getChildAt(row).performLongClick());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		Host.settle(3);
	}

	String dump(FeedItemList list) {
		StringBuilder b = new StringBuilder();
		for (Object o : list.adapter.items) {
			Episode e = (Episode) o;
			b.append(e.title).append(e.completed ? "+R" : "").append(e.downloaded ? "+D" : "").append(", ");
		}
		return b.toString();
	}

	@Test
	public void explore() throws Exception {
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		db = app.database;
		long a = store(db, "Alpha", 3);
		store(db, "Beta", 4);
		Host.install();
		startup = Robolectric.buildActivity(StartupActivity.class, new Intent().putExtra("class", FeedItemList.class.getName()).putExtra("feedid", a)).setup().get();
		Host.settle(10);
		FeedItemList list = (FeedItemList) startup.activityManager.getCurrentActivity();
		System.out.println("A " + dump(list));
		confirm(6);
		System.out.println("markallread " + dump(list));
		menu(4);
		System.out.println("refresh " + dump(list));
		menu(13); // view read
		System.out.println("viewread " + dump(list));
		confirm(7);
		System.out.println("markallunread " + dump(list));
		menu(10);
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(sort).clickOnItem(1);
		sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(3);
		System.out.println("sort title asc " + dump(list) + db.getSettings(new String[] {"FEEDITEMLISTSORT", "FEEDITEMLISTASCENDING"}));
		for (Object o : list.adapter.items) {
			Episode e = (Episode) o;
			new File(e.mediaFile).createNewFile();
			e.downloaded = true;
			db.updateFeedItemState(e);
		}
		ctx(list, 1, 6);
		menu(4);
		System.out.println("downloaded " + dump(list));
		ctx(list, 2, 5);
		System.out.println("deletefile? " + ShadowDialog.getLatestDialog());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(3);
		menu(4);
		System.out.println("deletefile " + dump(list));
		confirm(5);
		menu(4);
		System.out.println("deleteallread " + dump(list));
		confirm(8);
		menu(4);
		System.out.println("deleteall " + dump(list));
		menu(3);
		System.out.println("downloadall " + app.database + " queue " + list.service.getFeeds());
		menu(12);
		System.out.println("queueall " + list.service.getQueue());
		ctx(list, 1, 0);
		System.out.println("play " + list.service.getPlaybackPosition() + " " + startup.activityManager.getCurrentActivity());
		ctx(list, 1, 8);
		System.out.println("share " + shadowOf(startup).getNextStartedActivity());
		ctx(list, 1, 4);
		System.out.println("info " + startup.activityManager.getCurrentActivity());
	}
}
