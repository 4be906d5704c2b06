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
import org.junit.Test;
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
	private MainService service;

	@Before
	public void setUp() {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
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
			Files.write(file.toPath(), new byte[4096]);
			Episode e = new Episode(0, 0, "Talk " + i, "http://127.0.0.1/talk" + i + ".mp3", file.getPath(), 4096, null, 1000L * (i + 1), null, "news", null, null, "desc", 600);
			e.downloaded = true;
			items.add(e);
		}
		long feedId = app.database.addFeed(feed, items);
		List<Episode> eps = app.database.getFeedItemsForFeed(feedId, "pubdate", false);
		service = Host.install();
		MainService.sendFeedUpdates(app, new ArrayList<Episode>(eps));
		Host.settle(5);
		return eps;
	}

	void key(int code) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
		app.sendOrderedBroadcast(intent, null);
		Host.settle(5);
	}

	@Test
	public void mediaKeysDrivePlayback() throws Exception {
		pref(R.string.RESUMEWITHMEDIABUTTON_key, true);
		List<Episode> eps = playlist();
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(service.isPlaying());
		assertEquals(eps.get(0).episodeId, service.getPlaybackPosition());
		key(KeyEvent.KEYCODE_HEADSETHOOK);
		assertFalse(service.isPlaying());
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(service.isPlaying());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(eps.get(1).episodeId, service.getPlaybackPosition());
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(eps.get(0).episodeId, service.getPlaybackPosition());
		int at = service.getDownloadCount();
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertTrue(service.getDownloadCount() >= at + 30000);
		at = service.getDownloadCount();
		key(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertTrue(service.getDownloadCount() < at);
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		assertFalse(service.isPlaying());
	}
}
