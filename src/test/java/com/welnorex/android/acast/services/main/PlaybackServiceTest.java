/*
 * Checks the player's transport rules by sending the static MainService requests that buttons,
 * widgets and keys use, then reading back the service state and the stored episode rows. setUp
 * stores a feed of downloaded episodes through Host and keeps their rows in playlist order. Each
 * test starts the service, and play() advances the main looper clock so that positions, bookmarks
 * and completions change without real waiting. Positions are checked against the clock with a
 * tolerance of 100 ms.
 */
package com.welnorex.android.acast.services.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The transport rules of PlaybackService, driven by the ops the buttons, widgets and keys send. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

	private ACastApplication app;
	/**
	 * These are the rows as read in setUp. Index 0 is the first playlist entry, and these copies
	 * are not refreshed afterwards.
	 */
	private final List<Episode> episodes = new ArrayList<Episode>();
	/**
	 * Assigned by startQueue or by the test itself, before any check reads it.
	 */
	private MainService service;

	@Before
	public void setUp() throws Exception {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		for (Long id : Host.storeDownloadedFeed(app, 2, 60000)) {
			episodes.add(app.database.getFeedItem(id));
		}
	}

	static void await(BooleanSupplier condition) {
		// The settle result is asserted, so a condition that never holds fails the test instead of
		// being ignored.
		assertTrue(Host.settleUntil(condition));
	}

	/** Lets ms pass on the clock, once the playback worker has done all that is due (an episode's seek to its bookmark ends there). */
	static void play(int ms) {
		// The clock is advanced only after the playback worker is idle. Otherwise a pending seek
		// to the bookmark could land after the advance and undo the elapsed time.
		await(() -> Host.idle(PlaybackService.TAG));
		// Runs everything due on the main looper within ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Host.settle(4);
	}

	private Episode stored(int index) {
		// The row is read fresh from the database, because the copies in episodes keep their
		// setUp-time flags and bookmark.
		return app.database.getFeedItem(episodes.get(index).episodeId);
	}

	/** the queue as the playlist screen sets it (no autoplay), then play/pause or a row's play */
	private void startQueue(int index) throws Exception {
		service = Host.install();
		MainService.setPlaylist(app, new ArrayList<Episode>(episodes));
		// Setting the playlist only makes the first episode current. Playback starts with the next
		// call.
		await(() -> service.getCurrentItemId() == episodes.get(0).episodeId);
		if (index > 0) {
			MainService.playAt(app, index); // a tap on the row plays it
		} else {
			MainService.togglePlayback(app);
		}
		await(() -> service.isPlaying() && service.getCurrentItemId() == episodes.get(index).episodeId);
	}

	@Test
	public void playPauseTogglesAndKeepsThePosition() throws Exception {
		startQueue(0);
		play(7000);
		MainService.togglePlayback(app);
		// Pausing must write the bookmark, so the stored position is awaited within 100 ms of the
		// 7000 ms played.
		await(() -> !service.isPlaying() && Math.abs(stored(0).bookmarkPosition - 7000) <= 100); // the bookmark follows the pause
		assertEquals(7000, stored(0).bookmarkPosition, 100);
		MainService.togglePlayback(app);
		await(() -> service.isPlaying());
		// Resuming must continue from the bookmark, not from 0.
		assertEquals(7000, service.getPosition(), 100);
	}

	@Test
	public void seeksStayWithinTheEpisodeAndForwardPastItsEndMovesOn() throws Exception {
		// The rewind step is stored as a string in milliseconds.
		app.prefs.edit().putString(app.getString(R.string.SEEKTIMEREW_key), "10000").commit();
		startQueue(0);
		play(4000);
		// From 4000 ms, a 10000 ms rewind would reach -6000, so the position must stop at 0 and
		// keep playing.
		MainService.rewind(app, false); // rewind 10 s
		await(() -> service.getPosition() == 0 && service.isPlaying());
		MainService.setPosition(app, 45000);
		await(() -> service.getPosition() >= 45000);
		// 45000 plus 30000 is 75000, past this episode's end. The player must mark it completed,
		// reset its bookmark to 0 and go on to the next episode.
		MainService.fastForward(app, false); // forward 30 s
		await(() -> service.getCurrentItemId() == episodes.get(1).episodeId && service.isPlaying());
		assertTrue(stored(0).completed);
		assertEquals(0, stored(0).bookmarkPosition);
	}

	@Test
	public void completionDeletesTheFileWithAutoDeleteAndRepeatsTheList() throws Exception {
		app.prefs.edit().putBoolean(app.getString(R.string.AUTODELETECOMPLETED_key), true)
				.putBoolean(app.getString(R.string.PLAYLISTREPEAT_key), true).commit();
		// Starting at index 1, the last episode, means its end reaches the end of the list. With
		// repeat on, playback wraps around to index 0.
		startQueue(1);
		play(61000);
		await(() -> service.getCurrentItemId() == episodes.get(0).episodeId && service.isPlaying());
		Episode done = stored(1);
		assertTrue(done.completed);
		// Auto-delete must clear both the downloaded flag and the file itself.
		assertFalse(done.downloaded);
		assertFalse(new File(episodes.get(1).mediaFile).exists());
	}

	@Test
	public void theEndOfTheListStopsAndClearsTheNotification() throws Exception {
		startQueue(1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While playing, a notification with id R.id.wifionlydesc is posted. The test checks it
		// disappears when the list ends.
		assertTrue(shadowOf(nm).getNotification(R.id.wifionlydesc) != null);
		play(61000);
		await(() -> !service.isPlaying() && stored(1).completed);
		await(() -> shadowOf(nm).getNotification(R.id.wifionlydesc) == null);
		// Without auto-delete, the completed episode's file stays on disk.
		assertTrue(new File(episodes.get(1).mediaFile).exists());
	}

	private void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow's wifi info is changed first, then CONNECTIVITY_ACTION is broadcast, so the
		// receivers read the new state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void streamsOnlyOverWifiWhenOnlyWifiStreamIsSet() throws Exception {
		app.prefs.edit().putBoolean(app.getString(R.string.ONLYWIFISTREAM_key), true).commit();
		setWifi(false);
		service = Host.install();
		final Episode stream = episodes.get(0);
		// Clearing the flag on this in-memory copy makes playEpisode treat the episode as a
		// stream.
		stream.downloaded = false;
		MainService.playEpisode(app, stream);
		// With wifi off and only-wifi streaming set, the play request must be refused with this
		// toast.
		await(() -> "Streaming over non-WiFi or discharging is disabled!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(service.isPlaying());

		setWifi(true);
		// Once wifi is back, toggling playback must start the stream.
		MainService.togglePlayback(app);
		await(() -> service.isPlaying() && service.isStreaming());
		setWifi(false);
		// Losing wifi while streaming must stop playback.
		await(() -> !service.isPlaying());
	}
}
