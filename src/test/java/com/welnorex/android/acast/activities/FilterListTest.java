package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.ThreeStateImageButton;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;

import java.io.File;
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
public class FilterListTest {
	StartupActivity startup;
	FeedStore db;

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

	String dump(FilterList list) {
		StringBuilder b = new StringBuilder();
		if (list.adapter.items != null) for (Object o : list.adapter.items) {
			Episode e = (Episode) o;
			b.append(e.title).append(e.completed ? "+R" : "").append(e.downloaded ? "+D" : "").append(", ");
		}
		return b.toString();
	}

	@Test
	public void explore() throws Exception {
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		db = app.database;
		FeedItemListTest.store(db, "Alpha", 3);
		FeedItemListTest.store(db, "Beta", 4);
		app.prefs.edit().putString(app.getString(R.string.FILTERMEMORYBUTTONS_key), "6").commit();
		Host.install();
		startup = Robolectric.buildActivity(StartupActivity.class, new Intent().putExtra("class", FeedsList.class.getName())).setup().get();
		Host.settle(5);
		startup.findViewById(R.id.tabfilter).performClick();
		Host.settle(10);
		FilterList list = (FilterList) startup.activityManager.getCurrentActivity();
		System.out.println("all " + dump(list));
		Dialog before = ShadowDialog.getLatestDialog();
		startup.onOptionsItemSelected(new RoboMenuItem(2));
		AlertDialog f = (AlertDialog) awaitDialog(before);
		((Spinner) f.findViewById(R.id.feed)).setSelection(2);
		System.out.println("feed sel " + ((Spinner) f.findViewById(R.id.feed)).getSelectedItem());
		ThreeStateImageButton completed = (ThreeStateImageButton) f.findViewById(R.id.completed);
		completed.performClick();
		completed.performClick();
		System.out.println("completed state " + completed.getState());
		f.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
		System.out.println("filtered " + dump(list) + " " + db.getSettings(new String[] {"FILTER", "FILTERFEED", "LIMIT", "SORT", "ASCENDING"}));
		before = ShadowDialog.getLatestDialog();
		list.findViewById(R.id.m1).performLongClick();
		AlertDialog in = (AlertDialog) awaitDialog(before);
		((TextView) in.findViewById(R.id.input)).setText("Beta unread");
		in.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(5);
		System.out.println("stored " + db.getSettings(new String[] {"M1NAME", "M1"}) + " label " + ((TextView) list.findViewById(R.id.m1)).getText());
		before = ShadowDialog.getLatestDialog();
		startup.onOptionsItemSelected(new RoboMenuItem(12));
		AlertDialog s = (AlertDialog) awaitDialog(before);
		((TextView) s.findViewById(R.id.search_edit)).setText("ep1");
		((android.widget.CheckBox) s.findViewById(R.id.searchall)).setChecked(true);
		s.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
		System.out.println("search " + dump(list));
		list.findViewById(R.id.m1).performClick();
		Host.settle(10);
		System.out.println("m1 " + dump(list) + " checked " + ((android.widget.ToggleButton) list.findViewById(R.id.m1)).isChecked());
		before = ShadowDialog.getLatestDialog();
		startup.onOptionsItemSelected(new RoboMenuItem(3));
		AlertDialog so = (AlertDialog) awaitDialog(before);
		shadowOf(so).clickOnItem(1);
		so.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(10);
		System.out.println("sort title asc " + dump(list) + " " + db.getSettings(new String[] {"FILTER", "FILTERFEED", "LIMIT", "SORT", "ASCENDING"}) + ((TextView) list.findViewById(R.id.sort)).getText());
	}
}
