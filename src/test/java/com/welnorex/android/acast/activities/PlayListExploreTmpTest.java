package com.welnorex.android.acast.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welnorex.android.acast.test.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayListExploreTmpTest {
	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		FeedItemPlayListTest t = new FeedItemPlayListTest();
		t.setUp();
		FeedItemPlayList list = t.open();
		int[] ctx = { };
		for (int id : ctx) {
			System.out.println("=== ctx " + id);
			list.getListView().performItemClick(null, 1, 1);
			list.onContextItemSelected(new RoboMenuItem(id));
			Host.settle(5);
			Intent next = shadowOf(list).getNextStartedActivity();
			Intent next2 = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			System.out.println("=== after ctx " + id + " queue " + t.service.getQueue() + " started " + next + " / " + next2);
		}
		int[] menu = { 5 };
		for (int id : menu) {
			System.out.println("=== menu " + id);
			list.onOptionsItemSelected(new RoboMenuItem(id));
			Host.settle(5);
			Dialog d = ShadowDialog.getLatestDialog();
			System.out.println("=== dialog " + d + " showing " + (d != null && d.isShowing()));
			System.out.println("=== btn " + (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null));
			if (d instanceof AlertDialog && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Host.settle(5);
			}
			System.out.println("=== after menu " + id + " queue " + t.service.getQueue() + " completed " + ((com.welnorex.android.acast.application.ACastApplication) org.robolectric.RuntimeEnvironment.getApplication()).database.getFeedItem(1).completed);
		}
	}
}
