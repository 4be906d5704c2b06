/*
 * Feeds the service the system events it listens for and checks that playback or a queued download
 * reacts. These are media-button broadcasts, telephony call states, headset-plug and outgoing-call
 * broadcasts, and connectivity and battery broadcasts. setUp points storage at a temporary folder
 * and makes every shadow media player report a 600000 ms duration. Each playback test first turns
 * on the setting for its event, then builds a two-episode playlist on a started service with
 * playlist(). The download test instead queues an item directly and lifts its wifi and charger
 * conditions one at a time.
 */
package com.welnorex.android.acast.services.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.android.acast.test.LocalServer;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job J14: media keys, calls, headset, network and charging events while the app plays or downloads. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

	private ACastApplication app;
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	/**
	 * Set by playlist() or by the download test before any check reads it.
	 */
	private MainService service;

	@Before
	public void setUp() {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		app.storage.setRoot(storage.getRoot().getPath()); // the media folder setting
		// In Robolectric's MediaInfo, 600000 is the duration in ms and 0 the preparation delay.
		// Every source, including the 4096-byte placeholder files, plays as ten-minute media that
		// is ready at once, which leaves room for the 30 s fast forward.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	void pref(int key, boolean value) {
		app.prefs.edit().putBoolean(app.getString(key), value).commit();
	}

	/** Two downloaded episodes, queued in the playlist of a started service. */
	List<Episode> playlist() throws Exception {
		Feed feed = new Feed(0, "Talk", "http://127.0.0.1/talk.xml", null, null, 0, 0, "news", "Author", "About", 0);
		List<Episode> items = new ArrayList<Episode>();
		for (int i = 0; i < 2; i++) {
			File file = new File(app.storage.getRoot(), "talk" + i + ".mp3");
			file.getParentFile().mkdirs();
			// The file is written with the size the row declares, 4096 bytes.
			Files.write(file.toPath(), new byte[4096]);
			// The media file path points at the written file and the row is flagged downloaded, so
			// the player uses the local file.
			Episode e = new Episode(0, 0, "Talk " + i, "http://127.0.0.1/talk" + i + ".mp3", file.getPath(), 4096, null, 1000L * (i + 1), null, "news", null, null, "desc", 600);
			e.downloaded = true;
			items.add(e);
		}
		long feedId = app.database.addFeed(feed, items);
		// The rows are read back to get the ids the database assigned.
		List<Episode> eps = app.database.getFeedItemsForFeed(feedId, "pubdate", false);
		service = Host.install();
		MainService.setPlaylist(app, new ArrayList<Episode>(eps));
		// Lets the playlist request reach the service before the test sends events.
		Host.settle(5);
		return eps;
	}

	void key(int code) {
		// Only a key release is sent, inside EXTRA_KEY_EVENT. It goes out as an ordered broadcast,
		// the way media buttons are delivered.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
		app.sendOrderedBroadcast(intent, null);
		Host.settle(1);
	}

	/** Settles until the condition holds (see Host.settleUntil). */
	static boolean await(java.util.function.BooleanSupplier condition) {
		return Host.settleUntil(condition);
	}

	@Test
	public void mediaKeysDrivePlayback() throws Exception {
		// The setting lets a media button start the paused playlist.
		pref(R.string.RESUMEWITHMEDIABUTTON_key, true);
		List<Episode> eps = playlist();
		long first = eps.get(0).episodeId, second = eps.get(1).episodeId;
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(await(() -> service.isPlaying()));
		assertEquals(first, service.getCurrentItemId());
		// The headset hook key must pause too, not only the play/pause key.
		key(KeyEvent.KEYCODE_HEADSETHOOK);
		assertTrue(await(() -> !service.isPlaying()));
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(await(() -> service.isPlaying()));
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertTrue(await(() -> service.getCurrentItemId() == second));
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		// the player's seek to the episode's bookmark is done before fast forward
		assertTrue(await(() -> service.getCurrentItemId() == first && Host.idle("PlaybackService")));
		// The position is captured after the seek to the bookmark, so the 30000 ms step is
		// measured from where playback really is.
		int at = service.getPosition();
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertTrue(await(() -> service.getPosition() >= at + 30000));
		int ff = service.getPosition();
		key(KeyEvent.KEYCODE_MEDIA_REWIND);
		// Rewind is checked only as moving back from the fast-forward position.
		assertTrue(await(() -> service.getPosition() < ff));
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		assertTrue(await(() -> !service.isPlaying()));
	}

	void play() {
		MainService.playAt(app, 0);
		assertTrue(await(() -> service.isPlaying()));
	}

	@Test
	public void callPausesAndResumesPlayback() throws Exception {
		pref(R.string.RESUMEAFTERCALL_key, true);
		List<Episode> eps = playlist();
		play();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call must pause playback.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(await(() -> !service.isPlaying()));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Playback resumes only once the call goes back to idle, after being off hook.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(await(() -> service.isPlaying()));
		// paused, not skipped
		assertEquals(eps.get(0).episodeId, service.getCurrentItemId());
	}

	@Test
	public void unpluggingTheHeadsetOrCallingOutPauses() throws Exception {
		pref(R.string.PAUSEREMOVEHEADSET_key, true);
		List<Episode> eps = playlist();
		play();
		// Plugging in (state 1) must not pause. Only unplugging (state 0) pauses.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Host.settle(2);
		assertTrue(service.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertTrue(await(() -> !service.isPlaying()));
		assertEquals(eps.get(0).episodeId, service.getCurrentItemId());
		play();
		// An outgoing call must pause playback as well.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertTrue(await(() -> !service.isPlaying()));
	}

	@Test
	public void downloadWaitingForWifiAndChargerStartsWhenBothCome() throws Exception {
		pref(R.string.ONLYWIFIDOWNLOAD_key, true);
		// Both conditions are set, so the download must wait first for wifi and then for a
		// charger.
		pref(R.string.ONLYPLUGGEDINDOWNLOAD_key, true);
		// The server is closed when the block ends, even if an assertion fails.
		try (LocalServer server = new LocalServer()) {
			byte[] body = new byte[20000];
			server.put("/w.mp3", "audio/mpeg", body);
			Feed feed = new Feed(0, "Net", "http://127.0.0.1/net.xml", null, null, 0, 0, "news", "Author", "About", 0);
			// The target file lies under the storage root and does not exist yet; only the
			// download creates it.
			File file = new File(app.storage.getRoot(), "w.mp3");
			List<Episode> items = new ArrayList<Episode>();
			items.add(new Episode(0, 0, "W", server.url("/w.mp3"), file.getPath(), body.length, null, 1000L, null, "news", null, null, "desc", 60));
			long feedId = app.database.addFeed(feed, items);
			Episode e = app.database.getFeedItemsForFeed(feedId, "pubdate", false).get(0);
			service = Host.install();
			// The item is queued straight on the service, without going through any screen.
			service.addDownload(e.title, e.episodeId, e.mediaUri, e.mediaFile, e.size, e.mediaType, false);
			assertTrue(await(() -> Host.idle(DownloadManager.TAG))); // the download worker left the item for want of wifi
			// The item stays in the queue instead of being dropped.
			assertEquals(1, service.getDownloadQueue().size());

			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Host.settle(1); // the wifi news reaches the download worker
			assertTrue(await(() -> Host.idle(DownloadManager.TAG))); // which left the item for want of a charger
			// Zero hits shows that wifi alone did not start the request.
			assertEquals(0, server.hits("/w.mp3"));

			// The battery broadcast is sticky, so a receiver that registers later still sees the
			// AC-plugged state.
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
			// A positive downloadedDate marks the download as finished. The file must then hold
			// all 20000 bytes.
			assertTrue(await(() -> app.database.getFeedItem(e.episodeId).downloadedDate > 0));
			assertEquals(body.length, file.length());
		}
	}
}
