package com.welnorex.android.acast.services.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class PlaybackExploreTest {
	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		app.prefs.edit().putBoolean(app.getString(R.string.EXPERIMENTALPLAYER_key), true).putInt(app.getString(R.string.SPEED_key), 20).commit();
		Feed feed = new Feed(-1, "Show", "http://127.0.0.1/feed", null, null, 0, 0, null, null, null, 0);
		List<Episode> episodes = new ArrayList<Episode>();
		for (int i = 1; i <= 2; i++) {
			Episode e = new Episode();
			e.title = "Episode " + i; e.mediaUri = "http://127.0.0.1/ep" + i + ".mp3";
			e.mediaFile = new File("src/test/data/tone.mp3").getAbsolutePath(); e.downloaded = true; e.pubDate = 1000L * i;
			episodes.add(e);
		}
		long feedId = app.database.addFeed(feed, episodes);
		List<Episode> queue = app.database.getFeedItemsForFeed(feedId, "pubdate", false);
		final AtomicLong written = new AtomicLong();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) { written.addAndGet(data.length); }
		});
		MainService service = Host.install();
		MainService.sendFeedUpdates(app, new ArrayList<Episode>(queue));
		Host.settle(10);
		MainService.startPlaybackStop(app);
		for (int i = 0; i < 100; i++) {
			Host.settle(1);
			if (i % 10 == 0) System.out.println("STATE cur=" + service.getPlaybackPosition() + " playing=" + service.isPlaying() + " pos=" + service.getDownloadCount() + " dur=" + service.getQueueSize() + " written=" + written.get());
		}
		for (Episode e : queue) { Episode d = app.database.getFeedItem(e.episodeId); System.out.println("EP " + d.title + " completed=" + d.completed + " bm=" + d.bookmarkPosition + " dur=" + d.duration); }
	}
}
