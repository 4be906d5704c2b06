/*
 * End-to-end Robolectric tests of the alarm clock. setUp stores three feeds, each with two
 * downloaded episodes, and installs the main service through Host. Each test then drives the real
 * screens, with StartupActivity hosting Alarm or AlarmPreference, confirms preference dialogs as a
 * user would and fires the PendingIntents that the shadow AlarmManager recorded. The first test
 * follows one alarm through choosing feeds and time, firing, playback, snooze, dismiss and opening
 * the feed; the second checks that confirming the time dialog unchanged schedules the time it
 * shows.
 */
package com.welnorex.android.acast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.receivers.AlarmReceiver;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The alarm clock (job J11): set in AlarmPreference, fired through AlarmReceiver, snoozed on the Alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private ACastApplication app;
	private MainService service;
	/** newest episode of each feed, by feed: Morning, Evening, Other */
	private List<Long> newest = new ArrayList<Long>();

	@Before
	public void setUp() throws Exception {
		// Every media file reports a 600000 ms (ten-minute) duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(600000, 0);
			}
		});
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		Host.firstStartDone(app);
		String[] titles = { "Morning", "Evening", "Other" };
		for (int f = 0; f < titles.length; f++) {
			List<Episode> episodes = new ArrayList<Episode>();
			for (int i = 1; i <= 2; i++) {
				// A three-byte temporary file gives each episode a local file that exists, and
				// downloaded is set to true alongside it.
				File media = File.createTempFile("alarm", ".mp3");
				try (FileOutputStream out = new FileOutputStream(media)) {
					out.write(new byte[] { 1, 2, 3 });
				}
				Episode e = new Episode();
				e.title = titles[f] + " " + i;
				e.mediaUri = "http://127.0.0.1/" + f + "/" + i + ".mp3";
				e.mediaFile = media.getAbsolutePath();
				e.downloaded = true;
				// Publish dates are 1000 * (10 * f + i): Morning 1000 and 2000, Evening 11000 and
				// 12000, Other 21000 and 22000, so episode 2 is the newer one in each feed.
				e.pubDate = 1000L * (10 * f + i);
				episodes.add(e);
			}
			long feedId = app.database.addFeed(new Feed(-1, titles[f], "http://127.0.0.1/" + f, null, null, 0, 0, null,
					null, null, 0), episodes);
			// The queue check later relies on the feed's other episode having the id one below the
			// id stored here.
			newest.add(app.database.getFeedItemsForFeed(feedId, "pubdate", true).get(0).episodeId);
		}
		service = Host.install();
	}

	private static StartupActivity start(Intent intent) {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
		Host.settle(5);
		return startup;
	}

	/** taps the preference's row, as the user does, and returns its dialog */
	private static AlertDialog openPreference(PreferenceActivity screen, String key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
			if (root.getRootAdapter().getItem(i) == root.findPreference(key)) {
				root.onItemClick(null, null, i, 0);
			}
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Presses the positive button, then lets the app handle the click.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1);
	}

	@Test
	public void alarmWithTwoFeedsFiresPlaysTheNewestAndSnoozes() throws Exception {
		StartupActivity startup = start(new Intent().putExtra("class", Alarm.class.getName()));
		// The Alarm screen's alarmbtn opens AlarmPreference as the host's current activity.
		startup.getLocalActivityManager().getCurrentActivity().findViewById(R.id.alarmbtn).performClick();
		Host.settle(2);
		AlarmPreference prefs = (AlarmPreference) startup.getLocalActivityManager().getCurrentActivity();

		AlertDialog feeds = openPreference(prefs, app.getString(R.string.ALARMFEEDS_key));
		// Item 0 is Evening although Morning was stored first. Item 1 is ticked as well, and the
		// queue expected below holds Morning's newest episode, so item 1 is Morning and Other
		// stays unchosen.
		assertEquals("Evening", feeds.getListView().getAdapter().getItem(0));
		shadowOf(feeds).clickOnItem(0);
		shadowOf(feeds).clickOnItem(1);
		ok(feeds);

		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 2);
		AlertDialog time = openPreference(prefs, app.getString(R.string.ALARMTIME_key));
		TimePicker picker = (TimePicker) time.findViewById(R.id.timepicker);
		picker.setHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(at.get(Calendar.MINUTE));
		ok(time);
		// Only the hour and minute are set, so the alarm falls just under two hours away: at
		// 10:30:20 an alarm at 12:30:00 is 1 h 59 min 40 s ahead, and the prefix covers 50 to 59
		// minutes.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Next alarm is set for 1 hours 5"));
		assertTrue(app.database.getBooleanSetting(app.getString(R.string.ALARMON_key)));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) prefs.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		Calendar fires = Calendar.getInstance();
		fires.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(at.get(Calendar.HOUR_OF_DAY), fires.get(Calendar.HOUR_OF_DAY));
		assertEquals(at.get(Calendar.MINUTE), fires.get(Calendar.MINUTE));
		// The PendingIntent must target AlarmReceiver, the receiver that the send below reaches.
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());

		// the time has come: AlarmManager sends the broadcast
		alarm.operation.send();
		// Expected queue: Evening 2, Evening 1, then Morning's newest episode, with Evening 2
		// playing.
		Host.settleUntilEquals(Arrays.asList(newest.get(1), newest.get(1) - 1, newest.get(0)), () -> service.getQueue());
		Host.settleUntilEquals(newest.get(1).longValue(), () -> service.getCurrentItemId());
		assertTrue(Host.settleUntil(() -> service.isPlaying()));
		// With no repeat days set, the alarm switches itself off once it has fired.
		Host.settleUntilEquals(false, () -> app.database.getBooleanSetting(app.getString(R.string.ALARMON_key)));

		// the alarm opens the Alarm screen; its 30 s refresh shows the playing episode
		StartupActivity host = start(shadowOf(app).getNextStartedActivity());
		Alarm screen = (Alarm) host.getLocalActivityManager().getCurrentActivity();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Host.settleUntilEquals("Evening 2", () -> ((TextView) screen.findViewById(R.id.title)).getText().toString());

		screen.findViewById(R.id.snooze).performClick();
		Host.settle(5);
		assertFalse(service.isPlaying());
		ShadowAlarmManager.ScheduledAlarm snooze = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertNotNull(snooze);
		// The snooze is expected 600000 ms (ten minutes) ahead, within 5000 ms to allow for the
		// time the test took.
		assertEquals(System.currentTimeMillis() + 600000L, snooze.getTriggerAtMs(), 5000);
		snooze.operation.send();
		assertTrue(Host.settleUntil(() -> service.isPlaying()));

		screen.findViewById(R.id.dismiss).performClick();
		Host.settle(5);
		assertFalse(service.isPlaying());
		// the feed area opens the episode's feed inside the host
		screen.findViewById(R.id.feedlayout).performClick();
		Host.settle(2);
		FeedItemList feed = (FeedItemList) host.getLocalActivityManager().getCurrentActivity();
		// The opened FeedItemList carries the playing episode's feed id as its feedid extra.
		assertEquals(app.database.getFeedItem(newest.get(1)).feedId, feed.getIntent().getLongExtra("feedid", -1));
	}

	@Test
	public void okOnTheUntouchedTimeSetsTheAlarmAtTheShownTime() throws Exception {
		// Opens AlarmPreference directly through the host's class extra.
		StartupActivity startup = start(new Intent().putExtra("class", AlarmPreference.class.getName()));
		AlarmPreference prefs = (AlarmPreference) startup.getLocalActivityManager().getCurrentActivity();
		AlertDialog time = openPreference(prefs, app.getString(R.string.ALARMTIME_key));
		TimePicker picker = (TimePicker) time.findViewById(R.id.timepicker);
		// No picker value is changed, so whatever time the dialog shows when opened is the time
		// that must be scheduled.
		ok(time);
		Calendar fires = Calendar.getInstance();
		fires.setTimeInMillis(shadowOf((AlarmManager) prefs.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(picker.getHour(), fires.get(Calendar.HOUR_OF_DAY));
		assertEquals(picker.getMinute(), fires.get(Calendar.MINUTE));
	}
}
