package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.model.Feed;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedSubscribeTest {

	static String rss(String title, int n) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>" + title + "</title><link>http://x/</link><description>d</description>");
		for (int i = 1; i <= n; i++) {
			sb.append("<item><title>" + title + " ep" + i + "</title><guid>" + title + "-" + i + "</guid><pubDate>Mon, 0" + i + " Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"http://127.0.0.1:1/" + i + ".mp3\" length=\"100\" type=\"audio/mpeg\"/></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	public void xexplore() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.put("/a.xml", "application/rss+xml", rss("Alpha", 2));
			server.put("/s.xml", "application/rss+xml", rss("Secret", 1)).protect("/s.xml", "joe", "pw");
			ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true).commit();
			Host.install();
			Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("class", FeedAdd.class.getName());
			StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
			Host.settle(5);
			FeedAdd add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
			System.out.println("mainService=" + add.mainService);
			add.searchInput.setText(server.url("/a.xml"));
			add.onContextItemSelected(new RoboMenuItem(34));
			Host.settle(40);
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + f.uri);
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog " + (d == null ? null : shadowOf(d).getMessage()));
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.settle(5);
			Activity cur = startup.getLocalActivityManager().getCurrentActivity();
			System.out.println("current " + cur);
			if (cur instanceof android.app.ListActivity) System.out.println("rows " + ((android.app.ListActivity) cur).getListAdapter().getCount());
			startup.navigateTo(new Intent(startup, FeedAdd.class));
			Host.settle(3);
			add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
			add.searchInput.setText(server.url("/s.xml"));
			add.onContextItemSelected(new RoboMenuItem(34));
			Host.settle(3);
			d = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog2 " + shadowOf(d).getMessage() + " " + shadowOf(d).getTitle());
			((TextView) d.findViewById(R.id.username)).setText("joe");
			((TextView) d.findViewById(R.id.password)).setText("pw");
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.settle(40);
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + f.uri + " " + f.username);
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			for (Class c : new Class[] { FeedsList.class, FeedsGrid.class, CategoryList.class }) {
				startup.navigateTo(new Intent(startup, c));
				Host.settle(10);
				cur = startup.getLocalActivityManager().getCurrentActivity();
				System.out.println("== " + cur);
				printTexts(cur.getWindow().getDecorView());
			}
			add.searchInput.setText("");
			startup.navigateTo(new Intent(startup, FeedAdd.class));
			Host.settle(3);
			add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
			add.searchInput.setText("");
			add.onContextItemSelected(new RoboMenuItem(34));
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
	}
	public void exploreUpdate() throws Exception {
		try (LocalServer server = new LocalServer()) {
			com.sun.net.httpserver.HttpServer stand = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			example.updates.UpdateCheckServer.register(stand);
			stand.start();
			try {
			server.put("/a.xml", "application/rss+xml", rss("Alpha", 2));
			server.put("/b.xml", "application/rss+xml", rss("Beta", 1));
			ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true)
				.putString(app.getString(R.string.SERVICEHOST_key), "http://127.0.0.1:" + stand.getAddress().getPort()).commit();
			Host.install();
			Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("class", FeedAdd.class.getName());
			StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
			Host.settle(5);
			app.database.removeFeed(1);
			FeedAdd add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
			for (String u : new String[] {"/a.xml", "/b.xml"}) {
				add.searchInput.setText(server.url(u));
				add.onContextItemSelected(new RoboMenuItem(34));
				Host.settle(20);
			}
			System.out.println("central=" + PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.UPDATECENTRALSERVER_key), false));
			startup.navigateTo(new Intent(startup, FeedsList.class));
			Host.settle(5);
			server.put("/a.xml", "application/rss+xml", rss("Alpha", 3));
			startup.onOptionsItemSelected(new RoboMenuItem(2004));
			Host.settle(60);
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + f.hashValue + " " + app.database.getFeedItemsForFeed(f.id, "pubdate", true).size());
			System.out.println("hits a=" + server.hits("/a.xml") + " b=" + server.hits("/b.xml"));
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			Activity cur = startup.getLocalActivityManager().getCurrentActivity();
			printTexts(cur.getWindow().getDecorView());
			android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) System.out.println("NOTI " + n.tickerText);
			// scheduled
			server.put("/b.xml", "application/rss+xml", rss("Beta", 2));
			PreferenceEdit.scheduleUpdates(app, 60, 0);
			android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
			org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = org.robolectric.Shadows.shadowOf(am).getNextScheduledAlarm();
			System.out.println("alarm " + alarm);
			alarm.operation.send();
			Host.settle(60);
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + f.hashValue + " " + app.database.getFeedItemsForFeed(f.id, "pubdate", true).size());
			System.out.println("hits a=" + server.hits("/a.xml") + " b=" + server.hits("/b.xml"));
			startup.navigateTo(new Intent(startup, FeedsGrid.class));
			Host.settle(3);
			startup.navigateTo(new Intent(startup, FeedsList.class));
			Host.settle(3);
			printTexts(startup.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
			} finally { stand.stop(0); }
		}
	}

	static final String ATOM = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Gamma</title><category term=\"Science\"/><updated>2024-01-02T10:00:00Z</updated>"
		+ "<entry><title>Gamma ep1</title><id>g-1</id><updated>2024-01-01T10:00:00Z</updated><link rel=\"enclosure\" href=\"http://127.0.0.1:1/g1.mp3\" type=\"audio/mpeg\" length=\"10\"/></entry>"
		+ "<entry><title>Gamma ep2</title><id>g-2</id><updated>2024-01-02T10:00:00Z</updated><link rel=\"enclosure\" href=\"http://127.0.0.1:1/g2.mp3\" type=\"audio/mpeg\" length=\"10\"/></entry></feed>";
	static final String RDF = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
		+ "<channel rdf:about=\"http://x/\"><title>Delta</title><link>http://x/</link><description>d</description></channel>"
		+ "<item rdf:about=\"http://x/1\"><title>Delta ep1</title><link>http://x/1</link><dc:date>2024-01-01T10:00:00Z</dc:date></item>"
		+ "<item rdf:about=\"http://x/2\"><title>Delta ep2</title><link>http://x/2</link><dc:date>2024-01-02T10:00:00Z</dc:date></item></rdf:RDF>";

	@Test
	public void explore3() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.put("/g.xml", "application/atom+xml", ATOM);
			server.put("/d.rdf", "application/rdf+xml", RDF);
			server.put("/s.xml", "application/rss+xml", rss("Secret", 1)).protect("/s.xml", "joe", "pw");
			server.put("/1.mp3", "audio/mpeg", new byte[1000]);
			ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true).commit();
			Host.install();
			Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("class", FeedAdd.class.getName());
			StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
			Host.settle(5);
			app.database.removeFeed(1);
			FeedAdd add = (FeedAdd) startup.getLocalActivityManager().getCurrentActivity();
			for (String u : new String[] {"/g.xml", "/d.rdf"}) {
				add.searchInput.setText(server.url(u));
				add.onContextItemSelected(new RoboMenuItem(34));
				Host.settle(20);
				System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			}
			add.searchInput.setText(server.url("/s.xml"));
			add.onContextItemSelected(new RoboMenuItem(34));
			Host.settle(3);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) d.findViewById(R.id.username)).setText("joe");
			((TextView) d.findViewById(R.id.password)).setText("pw");
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.settle(20);
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " cat=" + f.category + " user=" + f.username + "/" + f.password + " " + app.database.getFeedItemsForFeed(f.id, "pubdate", true).size());
			startup.navigateTo(new Intent(startup, CategoryList.class));
			Host.settle(5);
			android.widget.ExpandableListView el = (android.widget.ExpandableListView) ((android.app.ExpandableListActivity) startup.getLocalActivityManager().getCurrentActivity()).getExpandableListView();
			android.widget.ExpandableListAdapter ea = el.getExpandableListAdapter();
			for (int g = 0; g < ea.getGroupCount(); g++) { System.out.println("GROUP " + ea.getGroup(g)); for (int c = 0; c < ea.getChildrenCount(g); c++) System.out.println("   " + ((Feed) ea.getChild(g, c)).title); }
			// update one feed (secret, 401) via FeedsList context
			server.put("/s.xml", "application/rss+xml", rss("Secret", 2));
			startup.navigateTo(new Intent(startup, FeedsList.class));
			Host.settle(5);
			FeedsList fl = (FeedsList) startup.getLocalActivityManager().getCurrentActivity();
			for (int i = 0; i < fl.getListAdapter().getCount(); i++) System.out.println("ROW " + i + " " + ((Feed) fl.getListAdapter().getItem(i)).title);
			int pos = -1;
			for (int i = 1; i <= fl.getListAdapter().getCount(); i++) if ("Secret".equals(((Feed) fl.getListAdapter().getItem(i)).title)) pos = i;
			final android.widget.AdapterView.AdapterContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(null, pos, 0);
			RoboMenuItem mi = new RoboMenuItem(32) { @Override public android.view.ContextMenu.ContextMenuInfo getMenuInfo() { return info; } };
			fl.onContextItemSelected(mi);
			Host.settle(20);
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + app.database.getFeedItemsForFeed(f.id, "pubdate", true).size());
			// boot
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.SCHEDULEDUPDATE_key), "60").commit();
			android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
			System.out.println("alarm before boot " + org.robolectric.Shadows.shadowOf(am).getScheduledAlarms().size());
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			Host.settle(3);
			System.out.println("alarm after boot " + org.robolectric.Shadows.shadowOf(am).getScheduledAlarms().size() + " " + app.database.getSettingOrNull("NEXTALARM"));
			// autodownload + notification
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.AUTODOWNLOADITEMS_key), "1").putBoolean(app.getString(R.string.SHOWUPDATENOTIFICATION_key), true).putBoolean(app.getString(R.string.UPDATECENTRALSERVER_key), false).commit();
			server.put("/s.xml", "application/rss+xml", rss("Secret", 2).replace("http://127.0.0.1:1/", server.url("/")));
			org.robolectric.Shadows.shadowOf(am).getNextScheduledAlarm().operation.send();
			Host.settle(60);
			for (Feed f : (List<Feed>) app.database.mp3FileCondition(false)) System.out.println("FEED " + f.id + " " + f.title + " " + app.database.getFeedItemsForFeed(f.id, "pubdate", true).size());
			System.out.println("hits mp3 " + server.hits("/1.mp3") + " " + server.hits("/2.mp3"));
			android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) System.out.println("NOTI " + n.tickerText);
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void printTexts(android.view.View view) {
		if (view.getVisibility() != android.view.View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
		if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) printTexts(((android.view.ViewGroup) view).getChildAt(i));
	}
	static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) { return org.robolectric.Shadows.shadowOf(d); }
}
