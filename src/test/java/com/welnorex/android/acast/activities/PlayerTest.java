/*
 * Drives playback from the Player screen and from the player bar of the host frame, against a
 * MainService installed by Host. Before each test, two downloaded episodes of LENGTH milliseconds
 * are stored. Each test queues both episodes with MainService.setPlaylist, opens the host and
 * clicks the controls. It then waits with await until service state, stored bookmarks or on-screen
 * text catch up. The play helper advances the main looper's clock to stand for listening time.
 */
package com.welnorex.android.acast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Playback (job J7) from the Player screen: play, pause, resume at the bookmark after a restart, seek, next at the end. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Episode length in milliseconds (one minute). The "00:01:00" duration labels come from it,
	 * and the seeks to 40000 and 50000 land inside it.
	 */
	static final int LENGTH = 60000;

	private ACastApplication app;
	/**
	 * Database ids of the stored episodes in playlist order; index 0 is the episode titled
	 * "Episode 1".
	 */
	private final List<Long> ids = new ArrayList<Long>();

	@Before
	public void setUp() throws Exception {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		Host.firstStartDone(app);
		ids.addAll(Host.storeDownloadedFeed(app, 2, LENGTH));
	}

	/** settles until the condition holds (the first notification on a worker thread takes Robolectric a while) */
	static void await(BooleanSupplier condition) {
		// Fails the test if settleUntil gives up before the condition holds, instead of carrying
		// on silently.
		assertTrue(Host.settleUntil(condition));
	}

	/** lets playback time pass, once the service's player thread is done (a seek to the bookmark it still owes would undo it) */
	static void play(int ms) {
		await(() -> Host.idle("PlaybackService"));
		// Moves the main looper's clock forward by ms, so timed callbacks fire as if that much
		// playback time had passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Host.settle(4);
	}

	private Player open(ActivityController<StartupActivity> controller) {
		controller.setup();
		Host.settle(10);
		// The Player runs inside StartupActivity's LocalActivityManager, so it is read as the
		// host's current embedded activity, not from the controller.
		return (Player) controller.get().getLocalActivityManager().getCurrentActivity();
	}

	private static ActivityController<StartupActivity> startup() {
		// The "class" extra names the screen that StartupActivity opens in its host.
		return Robolectric.buildActivity(StartupActivity.class, new Intent().putExtra("class", Player.class.getName()));
	}

	private Episode episode(int index) {
		// Reads the episode fresh from the database on every call, so bookmarkPosition and
		// completed show the latest stored values.
		return app.database.getFeedItem(ids.get(index));
	}

	@Test
	public void playPauseResumeAfterRestartSeekAndNext() throws Exception {
		final MainService service = Host.install();
		List<Episode> queue = new ArrayList<Episode>();
		queue.add(episode(0));
		queue.add(episode(1));
		MainService.setPlaylist(app, queue);
		ActivityController<StartupActivity> controller = startup();
		final Player player = open(controller);

		player.findViewById(R.id.playpause).performClick();
		await(() -> service.isPlaying());
		play(12000);
		// After 12 s of play at least one periodic save has run, and 10000 is the earliest value
		// it can store.
		await(() -> episode(0).bookmarkPosition >= 10000); // stored every 10 s
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.id.wifionlydesc);
		assertEquals("Episode 1", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		await(() -> "Episode 1".equals(((TextView) player.findViewById(R.id.title)).getText().toString()));
		assertEquals("Author 1", ((TextView) player.findViewById(R.id.author)).getText().toString());
		await(() -> ((TextView) player.findViewById(R.id.duration)).getText().toString().endsWith("00:01:00"));

		player.findViewById(R.id.playpause).performClick();
		// Waiting until the bookmark equals the service position ensures the value read is the one
		// written by the pause, not an earlier periodic save.
		await(() -> !service.isPlaying() && episode(0).bookmarkPosition == service.getPosition()); // the pause's bookmark
		int bookmark = episode(0).bookmarkPosition;
		// The pause must land within one second of the 12000 ms played.
		assertEquals(12000, bookmark, 1000);

		// the app and its service end and start again
		controller.pause().stop().destroy();
		// The old service is destroyed and a new one installed. The resume below must therefore
		// come from the stored bookmark, not from the old service's memory.
		service.onDestroy();
		final MainService restarted = Host.install();
		final Player again = open(startup());
		again.findViewById(R.id.playpause).performClick();
		await(() -> restarted.isPlaying());
		assertEquals(ids.get(0).longValue(), restarted.getCurrentItemId());
		// The restarted service resumes within 500 ms of the stored bookmark.
		assertEquals(bookmark, restarted.getPosition(), 500);

		SeekBar bar = (SeekBar) again.findViewById(R.id.seekbar);
		bar.setProgress(50000);
		// setProgress alone does not seek, so the listener's onStopTrackingTouch is called as a
		// finished drag would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		await(() -> restarted.getPosition() >= 50000);

		// From 50 s, another 11 s runs past the 60 s end, so the service moves on to the second
		// episode.
		play(11000);
		await(() -> restarted.getCurrentItemId() == ids.get(1));
		assertTrue(restarted.isPlaying());
		assertTrue(episode(0).completed);
		// A finished episode is marked completed and its bookmark is reset to 0.
		assertEquals(0, episode(0).bookmarkPosition);
		await(() -> "Episode 2".equals(((TextView) again.findViewById(R.id.title)).getText().toString()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachButtonDoesWhatItsLabelSays() throws Exception {
		final MainService service = Host.install();
		List<Episode> queue = new ArrayList<Episode>();
		queue.add(episode(0));
		queue.add(episode(1));
		MainService.setPlaylist(app, queue);
		ActivityController<StartupActivity> controller = startup();
		final Player player = open(controller);
		player.findViewById(R.id.playpause).performClick();
		await(() -> service.isPlaying());

		player.findViewById(R.id.next).performClick();
		await(() -> service.getCurrentItemId() == ids.get(1) && service.isPlaying());
		player.findViewById(R.id.prev).performClick();
		await(() -> service.getCurrentItemId() == ids.get(0) && service.isPlaying());
		play(3000);
		player.findViewById(R.id.forward).performClick();
		// From about 3 s, forward must reach at least 33000, a 30 s jump; rewind must then bring
		// the position back below that.
		await(() -> service.getPosition() >= 33000);
		player.findViewById(R.id.rewind).performClick();
		await(() -> service.getPosition() < 33000);

		// measured with native graphics, the stop button at the row's end is whole: as wide as the first
		assertEquals(player.findViewById(R.id.prev).getWidth(), player.findViewById(R.id.stop).getWidth(), 1);
		player.findViewById(R.id.stop).performClick();
		await(() -> !service.isPlaying());
		// Forward and rewind cancel out, so stop stores about the 3000 ms actually played, give or
		// take 500.
		assertEquals(3000, episode(0).bookmarkPosition, 500);
		// Stop also finishes the host activity.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void playerBarFollowsAndDrivesPlayback() throws Exception {
		final MainService service = Host.install();
		List<Episode> queue = new ArrayList<Episode>();
		queue.add(episode(0));
		queue.add(episode(1));
		MainService.setPlaylist(app, queue);
		// Started without extras, the host opens its default screen; the bar is taken from the
		// host's own frame.
		final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Host.settle(10);
		// the bar's views belong to the frame around the screens
		final android.view.View bar = startup.findViewById(R.id.playertoplayout).getRootView();
		assertEquals(android.view.View.VISIBLE, bar.findViewById(R.id.playertoplayout).getVisibility());

		bar.findViewById(R.id.playpause).performClick();
		await(() -> service.isPlaying() && "Episode 1".equals(((TextView) bar.findViewById(R.id.playertitle)).getText().toString()));
		play(5000);
		// The bar shows position and length together: 5 s of a 60 s episode reads
		// "00:00:05/00:01:00".
		await(() -> ((TextView) bar.findViewById(R.id.duration)).getText().toString().equals("00:00:05/00:01:00"));

		bar.findViewById(R.id.forward).performClick();
		// From 5 s, forward must reach at least 35000, the same 30 s jump as on the Player screen.
		await(() -> service.getPosition() >= 35000);
		bar.findViewById(R.id.rewind).performClick();
		await(() -> service.getPosition() < 35000);
		SeekBar seek = (SeekBar) bar.findViewById(R.id.seekbar);
		seek.setProgress(40000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		await(() -> service.getPosition() >= 40000);

		bar.findViewById(R.id.next).performClick();
		await(() -> "Episode 2".equals(((TextView) bar.findViewById(R.id.playertitle)).getText().toString()));
		// A long press on rewind goes back to the previous episode, while a plain click seeks back
		// within the current one.
		bar.findViewById(R.id.rewind).performLongClick();
		await(() -> service.getCurrentItemId() == ids.get(0));
		bar.findViewById(R.id.playpause).performClick();
		await(() -> !service.isPlaying());

		bar.findViewById(R.id.hide).performClick();
		assertEquals(android.view.View.GONE, bar.findViewById(R.id.playertoplayout).getVisibility());
		assertEquals(android.view.View.GONE, bar.findViewById(R.id.playerbottomlayout).getVisibility());
		// Hiding the bar is stored as the PLAYERINVISIBLE setting. It is awaited because the write
		// may come after the click returns.
		await(() -> app.database.getBooleanSetting("PLAYERINVISIBLE"));
	}
}
