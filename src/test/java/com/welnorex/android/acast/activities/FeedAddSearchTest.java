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
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class FeedAddSearchTest {

	@Test
	public void explore() throws Exception {
		long t0 = System.currentTimeMillis();
		HttpServer services = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		new DirectoryServer(DirectoryServer.CATALOGUE).register(services);
		services.start();
		try {
			ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true)
					.putString(app.getString(R.string.SERVICEHOST_key), "http://127.0.0.1:" + services.getAddress().getPort()).commit();
			System.out.println("t=" + (System.currentTimeMillis() - t0));
			Host.install();
			StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("class", FeedAdd.class.getName())).setup().get();
			Host.settle(5);
			FeedAdd add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
			for (String q : new String[] { "science", "news" }) {
				add.searchInput.setText(q);
				for (int id : new int[] { 16, 17, 18, 19, 20, 22 }) {
					add.onContextItemSelected(new RoboMenuItem(id));
					long t1 = System.currentTimeMillis();
					Host.settle(10);
					System.out.println("settle " + (System.currentTimeMillis() - t1));
					System.out.println(q + " " + id + " toast=" + ShadowToast.getTextOfLatestToast() + " rows=" + add.getListAdapter().getCount());
					for (FeedEntry e : (List<FeedEntry>) add.searches) System.out.println("   " + e.title + " | " + e.description + " | " + e.url);
				}
			}
			add.onContextItemSelected(new RoboMenuItem(71));
			Host.settle(10);
			System.out.println("cat rows=" + add.getListAdapter().getCount());
			for (FeedEntry e : (List<FeedEntry>) add.searches) System.out.println("   " + e.title + " | " + e.description + " | " + e.url);
			System.out.println("T " + (System.currentTimeMillis() - t0));
			add.getListView().performItemClick(null, 1, 1);
			System.out.println("T " + (System.currentTimeMillis() - t0));
			add.onContextItemSelected(new RoboMenuItem(51));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog " + org.robolectric.Shadows.shadowOf(d).getMessage());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.settle(40); System.out.println("T " + (System.currentTimeMillis() - t0));
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + f.uri);
			add.onContextItemSelected(new RoboMenuItem(50));
			d = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("info " + org.robolectric.Shadows.shadowOf(d).getTitle() + " / " + org.robolectric.Shadows.shadowOf(d).getMessage());
			add.onContextItemSelected(new RoboMenuItem(52));
			Host.settle(20); System.out.println("T " + (System.currentTimeMillis() - t0));
			android.app.Activity cur = startup.getLocalActivityManager().getCurrentActivity();
			System.out.println("current " + cur + " " + cur.getIntent().getExtras());
			startup.navigateTo(new Intent(startup, FeedAdd.class));
			Host.settle(3);
			add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
			add.searchInput.setText("venus");
			add.onContextItemSelected(new RoboMenuItem(40));
			Host.settle(40); System.out.println("T " + (System.currentTimeMillis() - t0));
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + f.uri);
			add.searchInput.setText("");
			add.onContextItemSelected(new RoboMenuItem(18));
			System.out.println("empty toast " + ShadowToast.getTextOfLatestToast());
			System.out.println("t=" + (System.currentTimeMillis() - t0));
		} finally {
			services.stop(0);
		}
	}
}
