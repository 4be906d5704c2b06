/*
 * Robolectric tests that write the alarm settings straight into the app's FeedStore, run
 * AlarmPreference.updateAlarms directly or through a broadcast, and read the next trigger time
 * from the shadow AlarmManager. All times are offsets from now, which setUp captures once, and
 * assertAt compares them to the minute because the stored alarm time holds only hours and minutes.
 */
package com.welnorex.android.acast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** When the alarm clock fires next (AlarmPreference.updateAlarms), and what firing, repeat and reboot do to it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest {

	private static final long HOUR = 3600000L;
	/**
	 * A fixed 24-hour day in milliseconds; offsets such as DAY - HOUR assume no daylight-saving
	 * change lies between now and the alarm.
	 */
	private static final long DAY = 24 * HOUR;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, which runs from SUNDAY = 1 to SATURDAY = 7; these names
	 * are the values written to the repeat setting.
	 */
	private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	private ACastApplication app;
	private FeedStore db;
	private long now;

	@Before
	public void setUp() throws Exception {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		db = app.database;
		db.setSetting(app.getString(R.string.ALARMON_key), Boolean.TRUE);
		now = System.currentTimeMillis();
	}

	/** the alarm time as "H:MM", at the time of day of now + offset */
	private void setTime(long offset) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now + offset);
		// The minute is not zero-padded, so 07:05 is stored as "7:5".
		db.setSetting(app.getString(R.string.ALARMTIME_key), c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
	}

	private static String dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private long scheduled(Context context) {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		assertNotNull(alarm);
		return alarm.getTriggerAtMs();
	}

	/** the alarm is set to the minute of now + offset (a minute later when the clock turned meanwhile) */
	private void assertAt(long offset, long trigger) {
		// Example: with now at 10:30:40 and offset HOUR, the expected minute is 11:30, and a
		// trigger at 11:30:00 or at 11:31:00 passes.
		long minute = trigger / 60000L;
		long expected = (now + offset) / 60000L;
		assertTrue("expected minute " + expected + " was " + minute, minute == expected || minute == expected + 1);
	}

	private long update() {
		AlarmPreference.updateAlarms(app, db, false);
		return scheduled(app);
	}

	@Test
	public void dailyAlarmFiresAtTheNextSuchTime() throws Exception {
		// At 10:30 this stores "11:30", which is still ahead today, so the alarm is one hour from
		// now.
		setTime(HOUR);
		assertAt(HOUR, update());
		// a time already past today fires tomorrow
		setTime(-HOUR);
		assertAt(DAY - HOUR, update());
	}

	@Test
	public void weeklyAlarmFiresOnTheNextChosenDay() throws Exception {
		setTime(-HOUR);
		// today's time has passed, so today's day fires a week later
		db.setSetting(app.getString(R.string.ALARMREPEAT_key), dayOf(now - HOUR));
		assertAt(7 * DAY - HOUR, update());
		// the earliest chosen day wins
		db.setSetting(app.getString(R.string.ALARMREPEAT_key), dayOf(now - HOUR) + "," + dayOf(now - HOUR + 3 * DAY));
		// The day three days on is the one still ahead, so the alarm fires at 3 * DAY - HOUR
		// instead of a week out.
		assertAt(3 * DAY - HOUR, update());
	}

	@Test
	public void alarmOffCancelsIt() throws Exception {
		setTime(HOUR);
		update();
		db.setSetting(app.getString(R.string.ALARMON_key), Boolean.FALSE);
		AlarmPreference.updateAlarms(app, db, false);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void rebootSetsTheAlarmAgain() throws Exception {
		setTime(HOUR);
		// updateAlarms is not called here, so the scheduled alarm can only come from the app's
		// handling of BOOT_COMPLETED.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle(1);
		assertAt(HOUR, scheduled(app));
	}

	@Test
	public void repeatingAlarmWithoutEpisodesPlaysTheBuiltInSoundAndSetsTheNextDay() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player reports a 2000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		// Records each new player's shadow; the list is synchronized because players may be
		// created off the test thread while the loop below reads it.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				synchronized (players) {
					players.add(shadow);
				}
			}
		});
		MainService service = Host.install();
		setTime(-HOUR);
		// Repeats on tomorrow's weekday with today's time already past, so the next alarm is
		// expected at DAY - HOUR.
		db.setSetting(app.getString(R.string.ALARMREPEAT_key), dayOf(now - HOUR + DAY));
		int before = players.size();
		app.sendBroadcast(new Intent("com.example.acast.intent.ACTION_ALARM_CLOCK").setClassName(app,
				"com.welnorex.android.acast.receivers.AlarmReceiver"));
		Host.settle(1);
		// the sound plays three times; each play is let run to its end
		for (int plays = 0; plays < 3; plays++) {
			ShadowMediaPlayer sound = null;
			// Polls the newest player every 20 ms, up to 400 times (8 s), until it reports
			// STARTED.
			for (int i = 0; i < 400 && (sound == null || sound.getState() != ShadowMediaPlayer.State.STARTED); i++) {
				Thread.sleep(20);
				synchronized (players) {
					sound = players.size() > before ? players.get(players.size() - 1) : null;
				}
			}
			assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
			// This only changes the shadow's state; the next pass then waits until the newest
			// player is STARTED again.
			sound.setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		}
		assertTrue(Host.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(Alarm.class.getName(), shown.getStringExtra("class"));
		// A repeating alarm stays switched on after it fires, and its next turn is scheduled on
		// the service's AlarmManager.
		assertTrue(db.getBooleanSetting(app.getString(R.string.ALARMON_key)));
		assertAt(DAY - HOUR, scheduled(service));
	}
}
