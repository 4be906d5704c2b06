/*
 * Plays a feed's two video episodes through VideoPlayer under Robolectric. Both episodes are
 * stored in the app database, and only the first gets a downloaded temp file. AcastUtils.playItems
 * on a bare activity produces the intent that starts the player, and the test builds VideoPlayer
 * from that intent. The test then drives the player's VideoView shadow through a seek, pause,
 * resume and two completions, reading the episode back from the database after each step that
 * should change it.
 */
package com.welnorex.android.acast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** VideoPlayer: plays a downloaded file, then a stream, keeping the bookmark and marking the finished one read. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	@Test
	public void playsTheFileThenTheStreamStoringBookmarkAndCompletion() throws Exception {
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		// The feed id -1 is only a placeholder; addFeed returns the stored id, which is used to
		// read the episodes back with their database ids.
		Feed feed = new Feed(-1, "Show", "http://127.0.0.1/feed", null, null, 0, 0, null, null, null, 0);
		List<Episode> items = new ArrayList<Episode>();
		for (int i = 1; i <= 2; i++) {
			Episode e = new Episode();
			e.title = "Video " + i;
			e.mediaUri = "http://127.0.0.1/v" + i + ".mp4";
			e.mediaType = "video/mp4";
			// pubDate 1000 and 2000 fix the order, so reading by "pubdate" with false gives Video
			// 1 first, as the path check below shows.
			e.pubDate = 1000L * i;
			items.add(e);
		}
		File file = File.createTempFile("video1", ".mp4");
		items.get(0).mediaFile = file.getAbsolutePath();
		items.get(0).downloaded = true;
		long feedId = app.database.addFeed(feed, items);
		List<Episode> episodes = app.database.getFeedItemsForFeed(feedId, "pubdate", false);

		// the episode list's play action on the first video
		android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The player is not launched here: the shadow records the intent, and the controller below
		// builds VideoPlayer from it.
		AcastUtils.playItems(list, null, 0, episodes, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so playback has begun before the view is read.
		ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		VideoView view = (VideoView) controller.get().findViewById(R.id.surface);
		ShadowVideoView video = shadowOf(view);
		// The downloaded episode plays from its local path, not from its media URI.
		assertEquals(file.getAbsolutePath(), video.getVideoPath());
		assertTrue(view.isPlaying());

		// The shadow has no real media, so the test sets the duration to 600000 ms; seekTo then
		// moves the shadow's current position.
		video.setDuration(600000);
		view.seekTo(120000);
		// Pausing writes the position to the database, so the 120000 ms reached by the seek comes
		// back as the bookmark.
		controller.pause();
		assertEquals(120000, app.database.getFeedItem(episodes.get(0).episodeId).bookmarkPosition);
		controller.resume();
		// Resuming seeks back to the stored bookmark.
		assertEquals(120000, view.getCurrentPosition());

		// 595000 ms is 5 s before the 600000 ms end; the completion listener is then called
		// directly.
		view.seekTo(595000);
		video.getOnCompletionListener().onCompletion(null);
		Episode first = app.database.getFeedItem(episodes.get(0).episodeId);
		assertTrue(first.completed);
		// A finished episode has its bookmark reset to 0, so playing it again starts from the
		// beginning.
		assertEquals(0, first.bookmarkPosition);
		// The second episode has no file, so it plays as a stream from its URI.
		assertEquals("http://127.0.0.1/v2.mp4", video.getVideoURIString());

		video.getOnCompletionListener().onCompletion(null);
		// No episode follows the second, so its completion ends the activity.
		assertTrue(controller.get().isFinishing());
	}
}
