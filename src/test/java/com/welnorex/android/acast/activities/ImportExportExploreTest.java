package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.Episode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class ImportExportExploreTest {

	static String rss(String title, String base, String... items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>" + title + "</title><link>" + base + "</link><description>d</description>");
		for (String i : items) {
			sb.append("<item><title>" + i + "</title><guid>" + base + i + "</guid><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"" + base + i + ".mp3\" length=\"100\" type=\"audio/mpeg\"/></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	FeedAdd open() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true).commit();
		app.getSharedPreferences("nobackup", 0).edit().putInt("LATESTVERSION", 100000).commit();
		Host.install();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("class", FeedAdd.class.getName());
		StartupActivity s = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
		Host.settle(10);
		return (FeedAdd) s.getLocalActivityManager().getCurrentActivity();
	}

	static Dialog last;
	static Dialog next() {
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == last || ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) == null && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() == null); i++) Host.settle(1);
		return last = ShadowDialog.getLatestDialog();
	}
	void ok() {
		Dialog d = next();
		System.out.println("DIALOG: " + d);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	void dump(FeedAdd fa) {
		for (Feed f : fa.prefs.mp3FileCondition(true)) {
			List<Episode> eps = fa.prefs.getFeedItemsForFeed(f.id, "pubdate", true);
			System.out.println("FEED " + f.id + " " + f.title + " " + f.uri + " type=" + f.type + " items=" + eps.size() + " ren=" + f.rentTitle + " author=" + f.author);
			for (Episode e : eps) System.out.println("   " + e.title + " completed=" + e.completed + " " + e.mediaUri + " " + e.mediaFile);
		}
		System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void explore() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.put("/a.xml", "application/rss+xml", rss("Feed A", server.url("/a/"), "a1", "a2"));
			server.put("/b.xml", "application/rss+xml", rss("Feed B", server.url("/b/"), "b1"));
			server.put("/list.opml", "text/x-opml", "<opml version=\"1.1\"><head/><body><outline text=\"A\" xmlUrl=\"" + server.url("/a.xml") + "\"/><outline text=\"folder\"><outline title=\"B\" xmlUrl=\"" + server.url("/b.xml") + "\"/></outline></body></opml>");
			FeedAdd fa = open();
			// OPML url import
			fa.searchInput.setText(server.url("/list.opml"));
			fa.onContextItemSelected(new RoboMenuItem(38));
			Host.settle(20);
			System.out.println("searches " + fa.searches.size());
			ok();
			Host.settle(60);
			dump(fa);
			// export local opml
			fa.onContextItemSelected(new RoboMenuItem(6));
			Host.settle(5);
			ok();
			Host.settle(10);
			ACastApplication app = (ACastApplication) fa.getApplication();
			File opml = app.storage.getOpmlFile();
			System.out.println("OPML exists " + opml + " " + opml.exists() + (opml.exists() ? new String(Files.readAllBytes(opml.toPath())) : ""));
			// store backup
			fa.onContextItemSelected(new RoboMenuItem(2));
			Host.settle(3);
			ok();
			Host.settle(10);
			File bx = app.storage.getBackupXmlFile();
			System.out.println("BACKUP " + bx.exists() + (bx.exists() ? new String(Files.readAllBytes(bx.toPath())) : ""));
			dump(fa);
			// restore into emptied store
			for (Feed f : fa.prefs.mp3FileCondition(true)) fa.prefs.removeFeed(f.id);
			dump(fa);
			fa.onContextItemSelected(new RoboMenuItem(1));
			Host.settle(3);
			ok();
			Host.settle(20);
			System.out.println("after restore");
			dump(fa);
			// local import
			fa.searchInput.setText("");
			fa.onContextItemSelected(new RoboMenuItem(5));
			Host.settle(10);
			System.out.println("local searches " + fa.searches.size());
			// directory
			File dir = new File(app.storage.getRoot(), "music");
			dir.mkdirs();
			Files.write(new File(dir, "x.mp3").toPath(), new byte[10]);
			Files.write(new File(dir, "y.mp3").toPath(), new byte[10]);
			fa.searchInput.setText("");
			fa.onContextItemSelected(new RoboMenuItem(39));
			Host.settle(3);
			Dialog d = next();
			System.out.println("DIR DIALOG " + d + " " + ((AlertDialog) d).getListView().getAdapter().getCount());
			((AlertDialog) d).getListView().performItemClick(null, 0, 0);
			Host.settle(10);
			dump(fa);
			// web page
			server.put("/page.html", "text/html", "<html><a href=\"" + server.url("/m/one.mp3") + "\">1</a><a href=\"x.html\">x</a></html>");
			fa.searchInput.setText(server.url("/page.html"));
			fa.onContextItemSelected(new RoboMenuItem(36));
			Host.settle(40);
			dump(fa);
			// reader
			com.sun.net.httpserver.HttpServer hs = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			standin.ReaderServer reader = new standin.ReaderServer();
			reader.register(hs);
			hs.start();
			reader.addUser("me@example.org", "pw");
			reader.subscribe("me@example.org", server.url("/c.xml"), "Feed C", "Listen Subscriptions");
			server.put("/c.xml", "application/rss+xml", rss("Feed C", server.url("/c/"), "c1", "c2"));
			PreferenceManager.getDefaultSharedPreferences(fa).edit().putString("SERVICEHOST", "http://127.0.0.1:" + hs.getAddress().getPort()).commit();
			fa.searchInput.setText("");
			fa.onContextItemSelected(new RoboMenuItem(3));
			Host.settle(2);
			login("me@example.org", "pw");
			Host.settle(20);
			System.out.println("GR searches " + fa.searches.size());
			ok();
			Host.settle(40);
			dump(fa);
			fa.onContextItemSelected(new RoboMenuItem(4));
			Host.settle(2);
			login("me@example.org", "pw");
			Host.settle(40);
			System.out.println("GR subs " + reader.subscriptions("me@example.org"));
			dump(fa);
			fa.onContextItemSelected(new RoboMenuItem(35));
			Host.settle(2);
			login("me@example.org", "pw");
			Host.settle(40);
			dump(fa);
			hs.stop(0);
		}
	}

	void login(String u, String p) {
		AlertDialog d = (AlertDialog) next();
		((android.widget.TextView) d.findViewById(com.welnorex.android.acast.R.id.username)).setText(u);
		((android.widget.TextView) d.findViewById(com.welnorex.android.acast.R.id.password)).setText(p);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
