package com.welnorex.android.acast.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackExploreTest {
	@Test
	public void explore() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				System.out.println("MEDIAINFO " + source);
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		app.prefs.edit().putBoolean("EULAACCEPTED", true).commit();
		app.getSharedPreferences("nobackup", Context.MODE_PRIVATE).edit().putInt("LATESTVERSION", 999).commit();
		Feed feed = new Feed(-1, "Show", "http://127.0.0.1/feed", null, null, 0, 0, null, null, null, 0);
		List<Episode> episodes = new ArrayList<Episode>();
		for (int i = 1; i <= 2; i++) {
			File media = File.createTempFile("ep" + i, ".mp3");
			try (FileOutputStream out = new FileOutputStream(media)) { out.write(new byte[] { 1, 2, 3 }); }
			Episode e = new Episode();
			e.title = "Episode " + i; e.author = "Author"; e.mediaUri = "http://127.0.0.1/ep" + i + ".mp3";
			e.mediaFile = media.getAbsolutePath(); e.downloaded = true; e.pubDate = 1000L * i;
			episodes.add(e);
		}
		long feedId = app.database.addFeed(feed, episodes);
		List<Long> ids = new ArrayList<Long>();
		for (Episode e : app.database.getFeedItemsForFeed(feedId, "pubdate", false)) ids.add(e.episodeId);
		MainService service = Host.install();
		for (Long id : ids) { MainService.startEpisodeDownload(app, app.database.getFeedItem(id)); Host.settle(2); }
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent().putExtra("class", Player.class.getName())).setup().get();
		Host.settle(10);
		Player player = (Player) startup.getLocalActivityManager().getCurrentActivity();
		System.out.println("player " + player + " svc " + player.mainService + " playing " + service.isPlaying() + " queue " + service.getQueue());
		player.findViewById(R.id.playpause).performClick();
		Host.settle(10);
		System.out.println("T=" + SystemClock.uptimeMillis() + " after play: playing " + service.isPlaying() + " pos " + service.getDownloadCount() + " dur " + service.getQueueSize());
		for (int i = 0; i < 15; i++) { ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); Host.settle(1); }
		for (java.util.Map.Entry<Thread, StackTraceElement[]> en : Thread.getAllStackTraces().entrySet()) if (en.getKey().getName().contains("Playback")) { System.out.println("THREAD " + en.getKey().getName()); for (StackTraceElement el : en.getValue()) System.out.println("   at " + el); }
		System.out.println("after 15s: pos " + service.getDownloadCount() + " bookmark " + app.database.getFeedItem(ids.get(0)).bookmarkPosition);
		System.out.println("title " + ((TextView) player.findViewById(R.id.title)).getText() + " / " + ((TextView) player.findViewById(R.id.author)).getText() + " dur " + ((TextView) player.findViewById(R.id.duration)).getText());
		player.findViewById(R.id.playpause).performClick();
		Host.settle(10);
		System.out.println("after pause: playing " + service.isPlaying() + " bookmark " + app.database.getFeedItem(ids.get(0)).bookmarkPosition);
		player.findViewById(R.id.next).performClick();
		Host.settle(10);
		System.out.println("after next: current " + service.getPlaybackPosition() + " playing " + service.isPlaying());
		player.findViewById(R.id.prev).performClick();
		Host.settle(10);
		System.out.println("after prev: current " + service.getPlaybackPosition() + " playing " + service.isPlaying());
		player.findViewById(R.id.playpause).performClick();
		Host.settle(10);
		System.out.println("play again: playing " + service.isPlaying() + " pos " + service.getDownloadCount());
		player.findViewById(R.id.forward).performClick();
		Host.settle(10);
		System.out.println("after ff: pos " + service.getDownloadCount());
		player.findViewById(R.id.rewind).performClick();
		Host.settle(10);
		System.out.println("after rw: pos " + service.getDownloadCount());
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar);
		bar.setProgress(50000);
		player.seeking = true;
		// simulate seek drag end
		java.lang.reflect.Method m = null;
		System.out.println("seekbar max " + bar.getMax());
		for (int i = 0; i < 70; i++) { ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); Host.settle(1); }
		System.out.println("after end: current " + service.getPlaybackPosition() + " playing " + service.isPlaying() + " ep1 completed " + app.database.getFeedItem(ids.get(0)).completed + " bm " + app.database.getFeedItem(ids.get(0)).bookmarkPosition);
	}
}
