/*
 * Robolectric tests of the app's home-screen widgets, run through the views the shadow widget
 * manager inflates. Each test either stores episodes with store or broadcasts text directly, and
 * installs MainService through Host where playback or started intents are needed. It then clicks
 * widget buttons and waits with await, which settles the app until a condition holds. The last
 * test calls the providers' enable and disable callbacks directly and checks which shared
 * receivers stay enabled.
 */
package com.welnorex.android.acast.widgets.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.FeedItemInfo;
import com.welnorex.android.acast.activities.FeedItemPlayList;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The home-screen widgets (job J13) as the launcher runs them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private ACastApplication app;
	private ShadowAppWidgetManager widgets;
	/**
	 * store fills this list in the order the database returns. The assertions below need
	 * ids.get(0) to be Episode 1 and ids.get(1) to be Episode 2.
	 */
	private final List<Long> ids = new ArrayList<Long>();

	@Before
	public void setUp() throws Exception {
		// Every media source reports 600000 ms (ten minutes), so the forward and rewind steps stay
		// inside the track.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(600000, 0);
			}
		});
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** episodes with a media file, or text items (no media) when description is given */
	private void store(String description) throws Exception {
		Feed feed = new Feed(-1, "Show", "http://127.0.0.1/feed", null, null, 0, 0, null, null, null, 0);
		List<Episode> episodes = new ArrayList<Episode>();
		for (int i = 1; i <= 2; i++) {
			Episode e = new Episode();
			e.title = "Episode " + i;
			e.author = "Author " + i;
			// With description null the items are downloaded media. Otherwise each item gets
			// description plus its number and no media.
			if (description == null) {
				e.mediaUri = "http://127.0.0.1/ep" + i + ".mp3";
				e.mediaFile = File.createTempFile("ep" + i, ".mp3").getAbsolutePath();
				java.nio.file.Files.write(new File(e.mediaFile).toPath(), new byte[] { 1 });
				e.downloaded = true;
			} else {
				e.description = description + i;
			}
			// Makes Episode 2 the newer item, which the text widget is expected to show first.
			e.pubDate = 1000L * i;
			episodes.add(e);
		}
		long feedId = app.database.addFeed(feed, episodes);
		for (Episode e : app.database.getFeedItemsForFeed(feedId, "pubdate", false)) {
			ids.add(e.episodeId);
		}
	}

	static void await(BooleanSupplier condition) {
		// Fails the test if the condition is still false after settleUntil's 600 rounds.
		assertTrue(Host.settleUntil(condition));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static int image(View widget, int id) {
		// Returns the resource id the drawable was created from, for comparison with R.drawable
		// ids.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playerWidgetsShowThePlayingEpisodeAndTheirButtonsDrivePlayback() throws Exception {
		store(null);
		final MainService service = Host.install();
		List<Episode> queue = new ArrayList<Episode>();
		queue.add(app.database.getFeedItem(ids.get(0)));
		queue.add(app.database.getFeedItem(ids.get(1)));
		// Queues Episode 1 then Episode 2, which next and prev step through.
		MainService.setPlaylist(app, queue);
		final View controller = widgets.getViewFor(widgets.createWidget(MediaControllerWidgetProvider.class, R.layout.mediacontroller_appwidget));
		final View track = widgets.getViewFor(widgets.createWidget(TrackInfoWidgetProvider.class, R.layout.trackinfo_appwidget));
		final View resume = widgets.getViewFor(widgets.createWidget(ResumeWidgetProvider.class, R.layout.resume_appwidget));
		Host.settle(5);

		// Resume starts the queue's first episode. The wait also needs the resume button to switch
		// to pause.
		resume.findViewById(R.id.button).performClick();
		await(() -> service.isPlaying() && image(resume, R.id.button) == R.drawable.small_pause);
		// The controller shows title and author together as title (author). The track widget shows
		// them separately.
		assertEquals("Episode 1 (Author 1)", text(controller, R.id.title));
		assertEquals("Episode 1", text(track, R.id.title));
		assertEquals("Author 1", text(track, R.id.author));
		assertEquals("Episode 1", text(resume, R.id.title));
		assertEquals(R.drawable.small_pause, image(controller, R.id.control_play));

		controller.findViewById(R.id.control_next).performClick();
		await(() -> "Episode 2".equals(text(track, R.id.title)) && service.isPlaying());
		controller.findViewById(R.id.control_forward).performClick();
		await(() -> service.getPosition() >= 30000);
		controller.findViewById(R.id.control_rewind).performClick();
		await(() -> service.getPosition() < 30000);
		controller.findViewById(R.id.control_prev).performClick();
		await(() -> "Episode 1 (Author 1)".equals(text(controller, R.id.title)));

		track.findViewById(R.id.control_play).performClick();
		// The track widget's play button toggles, so pressing it while playing pauses.
		await(() -> !service.isPlaying() && image(track, R.id.control_play) == R.drawable.small_play);

		track.findViewById(R.id.album_appwidget).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(FeedItemPlayList.class.getName(), opened.getStringExtra("class"));
	}

	@Test
	public void textWidgetPagesTheNewestUnreadEpisodeThenMovesToTheNext() throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			body.append("Line ").append(i).append(" of the episode notes.\n");
		}
		store(body.toString());
		Host.install();
		final View widget = widgets.getViewFor(widgets.createWidget(TextWidgetProvider.class, R.layout.text_appwidget));
		assertTrue(text(widget, R.id.text).startsWith("Latest text"));

		widget.findViewById(R.id.next).performClick();
		// next picks the newest unread episode, Episode 2, and shows its title, a blank line, then
		// its notes.
		await(() -> text(widget, R.id.text).startsWith("Episode 2\n\nLine 0 "));
		assertTrue(text(widget, R.id.text).endsWith("[more]"));
		List<String> pages = new ArrayList<String>();
		// Clicks the text area at most five times, one page per click, until a page ends in [end].
		// Forty lines need more than one page.
		for (int i = 0; i < 5 && !text(widget, R.id.text).endsWith("[end]"); i++) {
			pages.add(text(widget, R.id.text));
			widget.findViewById(R.id.textwidget).performClick();
			Host.settle(2);
		}
		assertTrue(pages.size() > 1);
		assertTrue(text(widget, R.id.text).contains("Line 39 of the episode notes."));

		widget.findViewById(R.id.open).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(FeedItemInfo.class.getName(), opened.getStringExtra("class"));
		assertEquals(ids.get(1).longValue(), opened.getLongExtra("feeditemid", -1));

		// Moving on marks the paged episode completed and shows the next unread one, Episode 1.
		widget.findViewById(R.id.next).performClick();
		await(() -> text(widget, R.id.text).startsWith("Episode 1\n\n"));
		assertTrue(app.database.getFeedItem(ids.get(1)).completed);
	}

	@Test
	public void aFirstPageBreakingInsideTheTitleContinuesInTheTitle() throws Exception {
		StringBuilder title = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			title.append("Word").append(i).append(' ');
		}
		// No episodes are stored and no service is installed. The broadcast alone supplies the
		// title and the text.
		int id = widgets.createWidget(TextWidgetProvider.class, R.layout.text_appwidget);
		View widget = widgets.getViewFor(id);
		app.sendBroadcast(new Intent("com.welnorex.acast.intent.ACTION_TEXT").putExtra("feeditemid", 7L)
				.putExtra("title", title.toString()).putExtra("text", "The body."));
		Host.settle(2);
		assertTrue(text(widget, R.id.text).endsWith("[more]"));
		widget.findViewById(R.id.textwidget).performClick();
		Host.settle(2);
		// The 100-word title (Word0 to Word99, each followed by a space) overflows the first page.
		// The second page continues it, then gives the body after a blank line.
		assertTrue(text(widget, R.id.text).endsWith("Word99 \n\nThe body. [end]"));
	}

	@Test
	public void removingOnePlayerKindLeavesTheSharedReceiverForTheOthers() {
		PackageManager pm = app.getPackageManager();
		ComponentName receiver = new ComponentName(app, PlayerWidgetBroadcastReceiver.class);
		// Both kinds share PlayerWidgetBroadcastReceiver, so disabling Resume while
		// MediaController is enabled must leave that receiver enabled.
		new MediaControllerWidgetProvider().onEnabled(app);
		new ResumeWidgetProvider().onEnabled(app);
		new ResumeWidgetProvider().onDisabled(app);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
		ComponentName text = new ComponentName(app, TextWidgetBroadcastReceiver.class);
		// Called with no earlier onEnabled, and the text receiver still ends up disabled.
		new TextWidgetProvider().onDisabled(app);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(text));
	}
}
