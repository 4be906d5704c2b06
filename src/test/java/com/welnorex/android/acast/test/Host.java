/*
 * Test helpers that run the app's MainService and background work under Robolectric. install
 * builds the real service and registers its binder, and it must run before settle can deliver any
 * started intent, because settle drops those intents while no service is installed. settle,
 * settleUntil and settleUntilEquals run the main looper and give worker threads real time, and
 * idle checks the app's worker loopers. Reset clears the shared static service before each test.
 * The store and first-start helpers prepare data and preferences.
 */
package com.welnorex.android.acast.test;

import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the app under Robolectric: the real MainService answers bindService, and the
 * intents the app sends with startService reach its onStartCommand.
 */
public final class Host {

	/**
	 * Shared by install, settle and Reset. While it is null, settle drains started intents for
	 * MainService without delivering them.
	 */
	private static MainService service;
	/**
	 * Never reset, so start ids keep rising across every test run in the same JVM.
	 */
	private static int startId;

	private Host() {
	}

	/** Creates MainService and makes bindService hand out its binder. */
	public static MainService install() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MainService.class).create().get();
		// Registers the binder for MainService's component, so a later bindService for it connects
		// to this instance. A second install replaces both.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(new Intent(app, MainService.class)));
		return service;
	}

	/** Runs the main looper, delivers started service intents and gives the app's worker threads time, rounds times. */
	public static void settle(int rounds) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			// Drains every queued startService intent. Those for another component, and all of
			// them while no service is installed, are dropped.
			while ((intent = app.getNextStartedService()) != null) {
				if (service != null && intent.getComponent() != null
						&& MainService.class.getName().equals(intent.getComponent().getClassName())) {
					// Passes flags 0. The id counts up, so the first three deliveries get 1, 2 and
					// 3.
					service.onStartCommand(intent, 0, ++startId);
				}
			}
			try {
				// Gives worker threads real time, which the main-looper idle does not. settle(4)
				// sleeps about 200 ms in all.
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				// Keeps the interrupt flag and ends early, skipping the final idle.
				Thread.currentThread().interrupt();
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles round by round until the condition holds, for at most 600 rounds; returns whether it holds. */
	public static boolean settleUntil(BooleanSupplier condition) {
		// Checks the condition before each round. At 50 ms of sleep per round, 600 rounds give up
		// after roughly 30 seconds.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			settle(1);
		}
		return condition.getAsBoolean();
	}

	/** Settles until the value equals expected (see settleUntil), then asserts that it does. */
	public static void settleUntilEquals(Object expected, Supplier<?> value) {
		// expected must not be null, because equals is called on it. The boolean result is ignored
		// because the assertion below reports a mismatch.
		settleUntil(() -> expected.equals(value.get()));
		assertEquals(expected, value.get());
	}

	/** Whether the app's worker threads of that name ("Worker: " + name) have run all that is due and wait for more. */
	public static boolean idle(String worker) {
		// Returns true when no live worker of that name exists. A thread whose looper has quit and
		// ended never counts as busy.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("Worker: " + worker) && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Robolectric runs this before each test, before the test's application is made (named in
	 * META-INF/services): the app's worker threads that the last test left behind quit after their current message and
	 * end, and its service is let go, so nothing that test started reaches into this one.
	 */
	public static final class Reset implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			service = null;
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device with its card in
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().getName().startsWith("Worker: ")) {
					// quit drops the pending messages, so the thread ends after its current one.
					// join waits up to 60 seconds for that.
					looper.quit();
					try {
						looper.getThread().join(60000);
					}
					catch (InterruptedException e) {
						// Keeps the interrupt flag. Later joins then return at once, but every
						// remaining worker is still told to quit.
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	/** The first start is over: EULA accepted and the changelog seen, so no first-start dialog opens. */
	public static void firstStartDone(ACastApplication app) {
		// commit writes synchronously, so the flag is stored before any activity created next
		// reads it.
		app.prefs.edit().putBoolean("EULAACCEPTED", true).commit();
		app.getSharedPreferences("nobackup", Context.MODE_PRIVATE).edit().putInt("LATESTVERSION", Integer.MAX_VALUE).commit();
	}

	/**
	 * Stores feed "Show" with count downloaded episodes "Episode i" by "Author i" (oldest first), each a small file that
	 * the media player takes to be lengthMs long; answers their ids in that order.
	 */
	public static List<Long> storeDownloadedFeed(ACastApplication app, int count, final int lengthMs) throws Exception {
		// Every data source the shadow player opens now reports lengthMs as its duration, with no
		// preparation delay. This setting stays for the rest of the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
		Feed feed = new Feed(-1, "Show", "http://127.0.0.1/feed", null, null, 0, 0, null, null, null, 0);
		List<Episode> episodes = new ArrayList<Episode>();
		for (int i = 1; i <= count; i++) {
			Episode e = new Episode();
			e.title = "Episode " + i;
			e.author = "Author " + i;
			e.mediaUri = "http://127.0.0.1/ep" + i + ".mp3";
			// Creates a real temp file of three bytes, so the file exists and is not empty. Its
			// playing length comes from the provider above, not from its content.
			e.mediaFile = File.createTempFile("ep" + i, ".mp3").getAbsolutePath();
			Files.write(new File(e.mediaFile).toPath(), new byte[] { 1, 2, 3 });
			e.downloaded = true;
			// Episode i gets pubDate 1000·i, so count 3 gives 1000, 2000 and 3000 and pubdate
			// order matches the episode numbers.
			e.pubDate = 1000L * i;
			episodes.add(e);
		}
		long feedId = app.database.addFeed(feed, episodes);
		List<Long> ids = new ArrayList<Long>();
		// The ids come in the order the database returns for pubdate with false, not in list
		// order.
		for (Episode e : app.database.getFeedItemsForFeed(feedId, "pubdate", false)) {
			ids.add(e.episodeId);
		}
		return ids;
	}
}
