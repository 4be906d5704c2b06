/*
 * Drives the playlist screen end to end under Robolectric. setUp stores one downloaded feed of
 * three episodes, sets three playlist memory buttons and tap action 4, and starts the service
 * through Host. open() enqueues every episode through MainService, then launches StartupActivity
 * hosting FeedItemPlayList and waits until the adapter shows all three. Each test then acts
 * through row menu items, option items and dialogs, and checks the service queue, the player
 * state, database rows and files. ids and files are filled together, so index i of each always
 * names the same episode.
 */
package com.welnorex.android.acast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.receivers.AlarmReceiver;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The playlist tab (job J8): queue, reorder, remove, memory buttons, history and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemPlayListTest {

	private ACastApplication app;
	private MainService service;
	/**
	 * Episode ids in the order storeDownloadedFeed returns them; tests compare the queue against
	 * this list, so it is also the expected starting queue.
	 */
	private List<Long> ids = new ArrayList<Long>();
	/**
	 * Media paths read in setUp, before any test changes the episodes, so the clear-and-delete
	 * test can check the files afterwards.
	 */
	private List<String> files = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		Host.firstStartDone(app);
		// Both values are stored as strings; tap action "4" is what makes rowAction's item click
		// open the row menu, and three buttons give the p1 button used below.
		app.prefs.edit().putString(app.getString(R.string.PLAYLISTMEMORYBUTTONS_key), "3")
				.putString(app.getString(R.string.DEFAULTACTION_key), "4").commit();
		for (Long id : Host.storeDownloadedFeed(app, 3, 600000)) {
			ids.add(id);
			files.add(app.database.getFeedItem(id).mediaFile);
		}
		service = Host.install();
	}

	private FeedItemPlayList open() {
		for (Long id : ids) {
			MainService.enqueueEpisode(app, app.database.getFeedItem(id));
			// Each enqueue is awaited before the next one is sent, and the first test then expects
			// the queue to equal ids exactly.
			assertTrue(Host.settleUntil(() -> service.getQueue().contains(id)));
		}
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent().putExtra("class", FeedItemPlayList.class.getName())).setup().get();
		// StartupActivity hosts its screens as local activities, so the playlist is taken from its
		// LocalActivityManager rather than built on its own.
		FeedItemPlayList list = (FeedItemPlayList) startup.getLocalActivityManager().getCurrentActivity();
		assertTrue(Host.settleUntil(() -> list.adapter.getCount() == ids.size()));
		return list;
	}

	/** a tap opens the row's menu (DEFAULTACTION 4); then the menu item is chosen */
	private void rowAction(FeedItemPlayList list, int position, int itemId) {
		ListView view = list.getListView();
		// Position and id are passed as the same number and no row view is given; the click alone
		// opens the context menu.
		view.performItemClick(null, position, position);
		list.onContextItemSelected(new RoboMenuItem(itemId));
		// The chosen action is carried out through the service, so the test settles before reading
		// the queue.
		Host.settle(5);
	}

	private List<Long> shown(FeedItemPlayList list) {
		List<Long> res = new ArrayList<Long>();
		// Reads the adapter's own list, which is what the screen shows, as distinct from
		// service.getQueue().
		for (Episode e : list.adapter.items) {
			res.add(e.episodeId);
		}
		return res;
	}

	@Test
	public void threeQueuedEpisodesAreReorderedRemovedStoredLoadedAndRestoredFromHistory() throws Exception {
		FeedItemPlayList list = open();
		assertEquals(ids, service.getQueue());
		assertEquals(ids, shown(list));

		// Queue [e0, e1, e2]: moving row 0 to the bottom gives [e1, e2, e0], the list built on the
		// next line.
		rowAction(list, 0, 28); // move to bottom
		List<Long> reordered = Arrays.asList(ids.get(1), ids.get(2), ids.get(0));
		Host.settleUntilEquals(reordered, () -> service.getQueue());
		Host.settleUntilEquals(reordered, () -> shown(list));

		// a long press on p1 names it and stores the queue
		Button p1 = (Button) list.findViewById(R.id.p1);
		// The long press opens a naming dialog; confirming it stores the current queue, [e1, e2,
		// e0], under p1 and relabels the button.
		p1.performLongClick();
		AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input)).setText("Morning");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1);
		assertEquals("Morning", p1.getText().toString());

		// Row 1 of [e1, e2, e0] is e2, so the removal leaves [e1, e0].
		rowAction(list, 1, 32); // remove
		assertEquals(Arrays.asList(ids.get(1), ids.get(0)), service.getQueue());
		Host.settleUntilEquals(Arrays.asList(ids.get(1), ids.get(0)), () -> shown(list)); // the removal shows first, so the load below is a change

		// A short click loads the stored queue back, so [e1, e0] becomes [e1, e2, e0] again.
		p1.performClick();
		Host.settleUntilEquals(reordered, () -> service.getQueue());
		Host.settleUntilEquals(reordered, () -> shown(list));

		list.onOptionsItemSelected(new RoboMenuItem(2)); // clear
		Host.settle(5);
		assertTrue(service.getQueue().isEmpty());
		list.onOptionsItemSelected(new RoboMenuItem(11)); // history: the newest entry is the queue just cleared
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The entry label starts with its episode count in brackets, 3 here; clicking it puts the
		// cleared order back.
		assertEquals("(3) Episode 2", choice.getListView().getAdapter().getItem(0));
		shadowOf(choice).clickOnItem(0);
		Host.settleUntilEquals(reordered, () -> service.getQueue());
	}

	private void play(FeedItemPlayList list, int position) {
		rowAction(list, position, 37);
		// The result of settleUntil is not asserted here; the two asserts after it report which
		// part failed.
		Host.settleUntil(() -> service.isPlaying() && service.getCurrentItemId() == ids.get(position));
		assertTrue(service.isPlaying());
		assertEquals(ids.get(position).longValue(), service.getCurrentItemId());
	}

	private AlertDialog sleepDialog(FeedItemPlayList list, Calendar at) {
		list.onOptionsItemSelected(new RoboMenuItem(3));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		// Only hour and minute are set, so the alarm is later compared on those two fields alone.
		picker.setHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(at.get(Calendar.MINUTE));
		return dialog;
	}

	@Test
	public void sleepTimerStopsPlaybackAtItsTimeAndRemoveCancelsIt() throws Exception {
		FeedItemPlayList list = open();
		play(list, 1);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 30);
		AlertDialog dialog = sleepDialog(list, at);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
		// The alarm read back must fire at the picked hour and minute and target AlarmReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar fires = Calendar.getInstance();
		fires.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(at.get(Calendar.HOUR_OF_DAY), fires.get(Calendar.HOUR_OF_DAY));
		assertEquals(at.get(Calendar.MINUTE), fires.get(Calendar.MINUTE));
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Sending the stored PendingIntent by hand plays the part of the alarm going off, which
		// must stop playback.
		alarm.operation.send();
		assertTrue(Host.settleUntil(() -> !service.isPlaying()));

		// The neutral button of a fresh sleep dialog cancels the timer, so no alarm is left
		// scheduled.
		sleepDialog(list, at).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.settle(1);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void queueingOrPlayingAnEarlierEpisodeAgainKeepsThePlayingOneCurrentAndItsBookmark() throws Exception {
		FeedItemPlayList list = open();
		play(list, 2);
		// Once the playback service is idle, the main looper is advanced 7 seconds, which gives
		// episode 2 a playing position of about 7000 ms.
		assertTrue(Host.settleUntil(() -> Host.idle("PlaybackService")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		MainService.enqueueEpisode(app, app.database.getFeedItem(ids.get(0))); // "queue" on an episode screen
		// Enqueuing e0, which is already queued, moves it to the end: [e0, e1, e2] becomes [e1,
		// e2, e0], while e2 stays current.
		Host.settleUntilEquals(Arrays.asList(ids.get(1), ids.get(2), ids.get(0)), () -> service.getQueue());
		assertEquals(ids.get(2).longValue(), service.getCurrentItemId());
		MainService.playEpisode(app, app.database.getFeedItem(ids.get(1))); // "play" on an episode screen
		assertTrue(Host.settleUntil(() -> service.isPlaying() && service.getCurrentItemId() == ids.get(1)));
		// Switching playback to e1 saves e2's position as its bookmark, 7000 ms within 100 ms.
		assertEquals(7000, app.database.getFeedItem(ids.get(2)).bookmarkPosition, 100);
		// e0 was only queued again and never played, so its bookmark stays 0.
		assertEquals(0, app.database.getFeedItem(ids.get(0)).bookmarkPosition);
	}

	@Test
	public void markReadOnlyChangesTheEpisode() throws Exception {
		FeedItemPlayList list = open();
		play(list, 0);
		rowAction(list, 1, 34); // mark read
		assertTrue(app.database.getFeedItem(ids.get(1)).completed);
		assertEquals(ids.get(0).longValue(), service.getCurrentItemId());
		assertTrue(service.isPlaying());
		// Marking row 1 read leaves the queue, the current episode and playback unchanged.
		assertEquals(ids, service.getQueue());
	}

	@Test
	public void clearAndDeleteCompletedRemovesOnlyTheReadOnes() throws Exception {
		FeedItemPlayList list = open();
		// Rows 0 and 2 are marked read; row 1 stays unread.
		rowAction(list, 0, 34);
		rowAction(list, 2, 34);
		assertTrue(Host.settleUntil(() -> list.adapter.getItem(0).completed && list.adapter.getItem(2).completed));
		// Option 7 asks for confirmation; the positive button then clears and deletes the read
		// episodes.
		list.onOptionsItemSelected(new RoboMenuItem(7));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the unread e1 stays queued.
		Host.settleUntilEquals(Arrays.asList(ids.get(1)), () -> service.getQueue());
		// The read episodes lose their media files and their downloaded flag, while the unread one
		// keeps its file.
		assertFalse(new File(files.get(0)).exists());
		assertTrue(new File(files.get(1)).exists());
		assertFalse(new File(files.get(2)).exists());
		assertFalse(app.database.getFeedItem(ids.get(2)).downloaded);
	}
}
