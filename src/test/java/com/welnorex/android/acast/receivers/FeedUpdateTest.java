/*
 * Runs feed updates through the whole app. Each test starts a LocalServer for feed and media files
 * and an HttpServer running UpdateCheckServer, and points the SERVICEHOST preference at that
 * server. It installs MainService through Host, opens StartupActivity on FeedsList, and replaces
 * whatever feeds are stored with feeds A and B from LocalServer. Updates are then started from the
 * options menu, a feed's context menu or the alarm. Because that work runs off the test thread,
 * Host.settleUntil polls until the database, toasts, notifications or hit counts reach the
 * expected state.
 */
package com.welnorex.android.acast.receivers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.ExceptionInfo;
import com.welnorex.android.acast.activities.FeedAdd;
import com.welnorex.android.acast.activities.FeedsList;
import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateCheckServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job J3: "update all" on the feeds screen, a feed's "update", the scheduled update (BootReceiver sets the alarm,
 * AlarmReceiver runs it), the central update check through its stand-in, gating on charger and WiFi, auto-download.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedUpdateTest {

	/**
	 * Serves the feeds and enclosures and counts the requests for each path, which the tests use
	 * to tell whether a feed was fetched.
	 */
	private LocalServer server;
	private HttpServer services;
	private ACastApplication app;
	private SharedPreferences prefs;
	private StartupActivity startup;

	/** An RSS 2.0 feed; episode i is dated 0i Jan 2024 and its enclosure is /{guid}.mp3 on the test server. */
	private String rss(String title, String... episodes) {
		// Each episode string's first word is its guid, which becomes the enclosure path, and the
		// whole string is the title; for example "a2 renamed" gives enclosure /a2.mp3. The date is
		// built as "0" plus a digit, so it is valid for up to nine episodes.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>").append(title).append("</title>");
		for (int i = 0; i < episodes.length; i++) {
			String guid = episodes[i].split(" ")[0];
			sb.append("<item><title>").append(episodes[i]).append("</title><pubDate>Mon, 0").append(i + 1)
					.append(" Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"").append(server.url("/" + guid + ".mp3"))
					.append("\" length=\"1000\" type=\"audio/mpeg\"/></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	@Before
	public void start() throws Exception {
		server = new LocalServer();
		// Port 0 takes a free port, read back below for the preference.
		services = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		new UpdateCheckServer().register(services);
		services.start();
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The preferences are committed before the service and activity start, so both read them.
		prefs.edit().putBoolean("EULAACCEPTED", true).putBoolean(app.getString(R.string.SHOWUPDATENOTIFICATION_key), true)
				.putString(app.getString(R.string.SERVICEHOST_key), "http://127.0.0.1:" + services.getAddress().getPort()).commit();
		// Host.install returns the service used below to add the test feeds.
		MainService service = Host.install();
		startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("class", FeedsList.class.getName())).setup().get();
		Host.settle(2);
		for (Feed feed : (List<Feed>) app.database.getFeeds(false)) {
			app.database.removeFeed(feed.id); // the app's own blog feed, on a host that is not there
		}
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2"));
		server.put("/b.xml", "application/rss+xml", rss("B", "b1"));
		service.addFeed(server.url("/a.xml"), null, null);
		service.addFeed(server.url("/b.xml"), null, null);
		// addFeed works asynchronously, so the test waits until both feeds are stored under their
		// titles.
		assertTrue(Host.settleUntil(() -> feed("A") != null && feed("B") != null));
	}

	@After
	public void stop() {
		services.stop(0);
		server.close();
	}

	private Feed feed(String title) {
		for (Feed feed : (List<Feed>) app.database.getFeeds(false)) {
			if (title.equals(feed.title)) {
				return feed;
			}
		}
		return null;
	}

	private int episodes(String title) {
		// feed(title) must exist, or this throws; callers use it only for feeds added in setUp.
		return app.database.getFeedItemsForFeed(feed(title).id, "pubdate", true).size();
	}

	private void updateAll() {
		startup.onOptionsItemSelected(new RoboMenuItem(8));
		Host.settle(1);
	}

	/** "Update" in the feeds list's context menu of the feed, once the list's worker has listed it. */
	private void updateFromItsMenu(String title) {
		// FeedsList runs as the current child of StartupActivity's LocalActivityManager.
		FeedsList list = (FeedsList) startup.getLocalActivityManager().getCurrentActivity();
		// Waits until the list's worker has loaded the row; position returns -1 until then.
		assertTrue(Host.settleUntil(() -> position(list, title) > 0));
		list.onContextItemSelected(new AdapterContextMenuInfoItem(32, position(list, title)));
	}

	/** The feed's row in the feeds list, or -1 while the list does not show it. */
	private static int position(FeedsList list, String title) {
		for (int position = 1; position <= list.getListAdapter().getCount(); position++) {
			if (title.equals(((Feed) list.getListAdapter().getItem(position)).title)) {
				return position;
			}
		}
		return -1;
	}

	private boolean notified(String ticker) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// String.valueOf turns a missing ticker into "null", so a notification without one
			// never matches.
			if (ticker.equals(String.valueOf(notification.tickerText))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void deletingAFeedThatIsAlreadyGoneReportsOnlyTheFailure() throws Exception {
		FeedsList list = (FeedsList) startup.getLocalActivityManager().getCurrentActivity();
		assertTrue(Host.settleUntil(() -> position(list, "B") > 0));
		// The context item opens a confirmation dialog, which is taken below as the latest
		// AlertDialog.
		list.onContextItemSelected(new AdapterContextMenuInfoItem(33, position(list, "B")));
		app.database.removeFeed(feed("B").id); // removed elsewhere while the dialog asks
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settleUntilEquals("Failed to remove feed!", ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void updateAllAndTheScheduledAlarmAddTheNewEpisodes() throws Exception {
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2", "a3"));
		// The server now lists a3 as well, so the update must add one episode to A and none to B.
		updateAll();
		// the run is over once it has stored its time, after its notification
		assertTrue(Host.settleUntil(() -> episodes("A") == 3 && notified("Update done") && app.database.getSettingOrNull("LASTFULLUPDATE") != null));
		assertEquals(1, episodes("B"));

		// "60" gives an interval of 3600000 ms, as asserted below: the value is read as minutes.
		prefs.edit().putString(app.getString(R.string.SCHEDULEDUPDATE_key), "60").commit();
		// The boot broadcast is what sets the repeating alarm; Host.settle lets the receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle(1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(3600000L, alarm.interval);
		assertEquals("com.example.acast.intent.ACTION_ALARM_UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());
		server.put("/b.xml", "application/rss+xml", rss("B", "b1", "b2"));
		// A new run is detected by LASTFULLUPDATE changing from this value.
		String before = app.database.getSettingOrNull("LASTFULLUPDATE");
		// Firing the PendingIntent directly stands for the alarm going off, without advancing the
		// clock.
		alarm.operation.send();
		assertTrue(Host.settleUntil(() -> episodes("B") == 2 && !before.equals(app.database.getSettingOrNull("LASTFULLUPDATE"))));
		assertNotNull(app.database.getSettingOrNull("LASTEXECUTEDALARM"));
		assertEquals(3, episodes("A"));

		// Leaving FeedsList and coming back recreates it, so its labels show the dates stored by
		// the alarm run.
		startup.navigateTo(new Intent(startup, FeedAdd.class));
		startup.navigateTo(new Intent(startup, FeedsList.class));
		Host.settle(1);
		FeedsList list = (FeedsList) startup.getLocalActivityManager().getCurrentActivity();
		// The labels show LASTFULLUPDATE and NEXTALARM formatted by HttpUtils.formatDate.
		assertEquals(HttpUtils.formatDate(Long.parseLong(app.database.getSettingOrNull("LASTFULLUPDATE"))),
				((TextView) list.findViewById(R.id.updatedate)).getText().toString());
		assertEquals(HttpUtils.formatDate(Long.parseLong(app.database.getSettingOrNull("NEXTALARM"))),
				((TextView) list.findViewById(R.id.nextupdatedate)).getText().toString());
	}

	@Test
	public void theCentralCheckLeavesUnchangedFeedsAloneAndThrottles() throws Exception {
		// Hit counts are taken first, since setUp's addFeed already fetched both feeds.
		int a = server.hits("/a.xml"), b = server.hits("/b.xml");
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2", "a3"));
		updateAll();
		assertTrue(Host.settleUntil(() -> episodes("A") == 3 && app.database.getSettingOrNull("LASTFULLUPDATE") != null));
		assertEquals(a + 2, server.hits("/a.xml")); // the stand-in's fetch and the app's
		assertEquals(b + 1, server.hits("/b.xml")); // the stand-in's only: its hash matched

		// the service's time moved less than 25 minutes since its last answer while the last update is an hour old
		app.database.setSetting("LASTFULLUPDATE", "" + (System.currentTimeMillis() - 3600000L));
		// With LASTFULLUPDATECENTRALSERVER set to now, the update is refused: the exception title
		// is set to the central update server's string and B's new episode is not fetched.
		app.database.setSetting("LASTFULLUPDATECENTRALSERVER", "" + System.currentTimeMillis());
		server.put("/b.xml", "application/rss+xml", rss("B", "b1", "b2"));
		updateAll();
		assertTrue(Host.settleUntil(() -> app.database.getSettingOrNull("LASTEXCEPTIONTITLE") != null));
		assertEquals(app.getString(R.string.centralupdateserver), app.database.getSettingOrNull("LASTEXCEPTIONTITLE"));
		assertEquals(1, episodes("B"));

		prefs.edit().putString(app.getString(R.string.SERVICEHOST_key), "http://127.0.0.1:9").commit(); // not reachable: no feed is updated
		// Resetting the central time to 0 removes the throttle. The unreachable host then gives
		// the temporary error toast, and then the up-to-date toast, without touching B.
		app.database.setSetting("LASTFULLUPDATECENTRALSERVER", "0");
		updateAll();
		assertTrue(Host.settleUntil(() -> ShadowToast.showedToast(app.getString(R.string.allfeedsareuptodate))));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.temporaryerror)));
		assertEquals(1, episodes("B"));
	}

	@Test
	public void anEpisodeIsNewUnlessOneWithItsDateAndTitleIsStored() {
		// "a2 renamed" has the same date as the stored a2 but a different title, so it is added as
		// new, and a2 stays.
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2 renamed", "a3"));
		updateFromItsMenu("A");
		assertTrue(Host.settleUntil(() -> ShadowToast.showedToast("Updated A")));
		List<String> titles = new java.util.ArrayList<String>();
		for (Episode episode : (List<Episode>) app.database.getFeedItemsForFeed(feed("A").id, "pubdate", true)) {
			titles.add(episode.title);
		}
		// Sorting makes the comparison independent of the order of episodes that share a date.
		java.util.Collections.sort(titles);
		assertEquals("[a1, a2, a2 renamed, a3]", titles.toString());
	}

	@Test
	public void aFeedWithAUserNameAndNoPasswordLogsInWithAnEmptyOne() {
		// Username set and password left empty. The server accepts only that user with an empty
		// password, so A gets its third episode only if the app sends the empty password.
		app.database.updateColumn("feed2", "_id", feed("A").id, "username", "joe"); // as FeedManage stores it
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2", "a3")).protect("/a.xml", "joe", "");
		updateFromItsMenu("A");
		assertTrue(Host.settleUntil(() -> episodes("A") == 3));
	}

	@Test
	public void aFailedFeedUpdateLeavesTheExceptionNotification() throws Exception {
		// With A's feed gone from the server, its fetch fails and the update records the
		// exception.
		server.remove("/a.xml");
		updateFromItsMenu("A");
		assertTrue(Host.settleUntil(() -> app.database.getSettingOrNull("LASTEXCEPTIONDESCRIPTION") != null));
		// The notification is posted after the description setting is stored, so the test settles
		// a little longer before reading it.
		Host.settle(2);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(R.id.scheduletitle);
		assertEquals("Update exception", String.valueOf(shown.tickerText));
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		ExceptionInfo info = Robolectric.buildActivity(ExceptionInfo.class, opened).setup().get();
		// ExceptionInfo, opened from the notification's intent, starts its text with the failed
		// feed's title and a newline.
		assertTrue(((TextView) info.findViewById(R.id.text)).getText().toString().startsWith("A\n"));
	}

	@Test
	public void onlyWhenChargingHoldsTheUpdateUntilACharger() {
		// With charging required and no battery broadcast sent, the update is refused with a toast
		// and A is not fetched.
		prefs.edit().putBoolean(app.getString(R.string.ONLYPLUGGEDINUPDATE_key), true).commit();
		int a = server.hits("/a.xml");
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2", "a3"));
		updateAll();
		assertTrue(Host.settleUntil(() -> ShadowToast.showedToast("Update when discharging disabled!")));
		assertEquals(a, server.hits("/a.xml"));

		// Sticky, so the app still gets this plugged-in battery state when it reads it later.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		Host.settle(1);
		updateAll();
		assertTrue(Host.settleUntil(() -> episodes("A") == 3));
	}

	@Test
	public void onlyOnWifiWaitsForWifi() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// WiFi is reported disconnected, so the update waits with the "Preparing update..."
		// notification and fetches nothing.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		prefs.edit().putBoolean(app.getString(R.string.ONLYWIFIUPDATE_key), true).commit();
		int a = server.hits("/a.xml");
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2", "a3"));
		updateAll();
		assertTrue(Host.settleUntil(() -> notified("Preparing update...")));
		assertEquals(a, server.hits("/a.xml"));

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// No connectivity broadcast is sent here, so the waiting update must notice the connected
		// state by itself.
		assertTrue(Host.settleUntil(() -> episodes("A") == 3));
	}

	private void wifi(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// Unlike the test above, this helper also broadcasts the connectivity change.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle(1);
	}

	@Test
	public void wifiLostMidRunLeavesTheFeedsNotReachedForTheNextPass() throws Exception {
		// With the central check off, the app fetches each feed itself, so A's request reaches the
		// held handler below.
		prefs.edit().putBoolean(app.getString(R.string.UPDATECENTRALSERVER_key), false)
				.putBoolean(app.getString(R.string.ONLYWIFIUPDATE_key), true).commit();
		wifi(true);
		// A's answer waits until WiFi has gone
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// The handler runs on the HttpServer's thread: it signals that A was requested, then holds
		// the answer until WiFi is gone, waiting at most 60 s.
		services.createContext("/held.xml", exchange -> {
			asked.countDown();
			try {
				answer.await(60, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = rss("A", "a1", "a2", "a3").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		ContentValues uri = new ContentValues();
		uri.put("uri", "http://127.0.0.1:" + services.getAddress().getPort() + "/held.xml");
		// Feed A is moved to the held path, so the run blocks on A while B is still ahead of it.
		app.database.updateFeedValues(feed("A").id, uri);
		server.put("/b.xml", "application/rss+xml", rss("B", "b1", "b2"));
		updateAll();
		assertTrue(Host.settleUntil(() -> asked.getCount() == 0));
		wifi(false);
		answer.countDown();
		// When WiFi drops mid-run, the run stops with a toast and does not store LASTFULLUPDATE.
		assertTrue(Host.settleUntil(() -> ShadowToast.showedToast("Update without WiFi disabled!")));
		assertNull(app.database.getSettingOrNull("LASTFULLUPDATE"));
		wifi(true);
		// Once WiFi is back, the run goes on to the feeds it had not reached, fetches B, and
		// stores the finish time.
		assertTrue(Host.settleUntil(() -> episodes("B") == 2 && app.database.getSettingOrNull("LASTFULLUPDATE") != null));
		assertEquals(3, episodes("A"));
	}

	@Test
	public void autoDownloadFetchesTheNewestEpisodes() {
		// "1" downloads only the newest episode of each feed: a3 for A and b1 for B, never a1 or
		// a2.
		prefs.edit().putString(app.getString(R.string.AUTODOWNLOADITEMS_key), "1").commit();
		// 1000 bytes, the length given in the feed's enclosure.
		server.put("/a3.mp3", "audio/mpeg", new byte[1000]);
		server.put("/a.xml", "application/rss+xml", rss("A", "a1", "a2", "a3"));
		updateAll();
		assertTrue(Host.settleUntil(() -> app.database.getSettingOrNull("LASTFULLUPDATE") != null));
		// the download worker puts its queue off for 5 s if it came to it while the update still held its lock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Host.settleUntil(() -> server.hits("/a3.mp3") > 0 && server.hits("/b1.mp3") > 0));
		assertEquals(0, server.hits("/a2.mp3"));
		assertEquals(0, server.hits("/a1.mp3"));
	}

	/** A context menu item as a long press on the feed list's row position gives it. */
	static final class AdapterContextMenuInfoItem extends RoboMenuItem {
		/**
		 * The view is null and the id 0; the tests rely only on the position.
		 */
		private final android.widget.AdapterView.AdapterContextMenuInfo info;

		AdapterContextMenuInfoItem(int id, int position) {
			super(id);
			info = new android.widget.AdapterView.AdapterContextMenuInfo(null, position, 0);
		}

		@Override
		public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
			return info;
		}
	}
}
