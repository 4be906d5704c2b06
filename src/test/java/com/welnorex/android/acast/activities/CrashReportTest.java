/*
 * Robolectric tests of crash reporting and the intents the app sends out. The first test throws on
 * a worker thread through an installed CrashHandler. It checks that the log file holds the
 * exception and that the handler which was default before still gets it. It then relaunches
 * StartupActivity and checks that the offer dialog moves the log to the backup file and mails it.
 * The second test stores last-exception settings and follows them into the settings entry and
 * ExceptionInfo. The third test stores one feed with one episode and checks the feedback, link and
 * share items; nextMail and contextItem serve all of them.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.CrashHandler;
import com.welnorex.android.acast.test.Host;
import com.welnorex.constants.MediaConstants;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J15: the crash log and its report on the next start, the last exception's page, feedback, share and links. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * Reassigned by setUp before every test, so each test works on the application Robolectric
	 * created for it.
	 */
	ACastApplication app;

	@Before
	public void setUp() {
		app = (ACastApplication) RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the EULA flag is stored before the first launch reads
		// the preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EULAACCEPTED", true).commit();
	}

	/**
	 * Reads the whole file as UTF-8; a missing file throws, which fails the calling test.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The e-mail intent inside the next chooser the app started. */
	Intent nextMail() {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
		// one start; when nothing was started it gives null and the next line throws.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, so the mail is read from there.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	/**
	 * Overrides getMenuInfo so onContextItemSelected receives an AdapterContextMenuInfo carrying
	 * the given list position, as a long press on that row would; the view is null and the id 0,
	 * so only the position holds a value.
	 */
	static RoboMenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	@Test
	public void uncaughtExceptionLeavesALogThatTheNextStartOffersToSend() throws Exception {
		// The first launch must leave a CrashHandler as the default handler, which the next lines
		// check and keep.
		StartupActivityTest.launch();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(before instanceof CrashHandler);
		// Collects what reaches the handler that was default when install ran.
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		try {
			// The recording lambda becomes the default before install, and the assertion below
			// expects the crash handler to pass the exception on to it.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
			CrashHandler.install(app.storage.getErrorLogFile());
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("disk on fire");
			});
			worker.start();
			// join returns only after the worker has died, and the uncaught-exception handler runs
			// before that, so the log is complete when it is read.
			worker.join();
		}
		finally {
			// Restores the first handler even when something above fails, so the recording lambda
			// never stays the default for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("disk on fire", passedOn.get(0).getMessage());
		String log = read(app.storage.getErrorLogFile());
		assertTrue(log, log.contains("IllegalStateException: disk on fire"));

		// The second launch plays the next start, which finds the log written above.
		StartupActivityTest.launch();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("Force close detected!"));
		// The offer moves the log: the log file is gone and the backup file holds the same text.
		assertFalse(app.storage.getErrorLogFile().exists());
		assertEquals(log, read(app.storage.getErrorBackupFile()));
		// The positive button sends that text as the mail body to the support addresses.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1);
		Intent mail = nextMail();
		assertArrayEquals(MediaConstants.SUPPORT_EMAILS, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(log, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exceptionInfoShowsTheStoredExceptionFromTheSettingsEntry() throws Exception {
		// With no stored exception, ExceptionInfo shows the placeholder string in its text view.
		ExceptionInfo empty = Robolectric.buildActivity(ExceptionInfo.class).setup().get();
		assertEquals(empty.getString(R.string.noinformationaboutthelastproblem), ((TextView) empty.findViewById(R.id.text)).getText().toString());
		app.database.setSetting("LASTEXCEPTIONTITLE", "Download Exception");
		app.database.setSetting("LASTEXCEPTIONDESCRIPTION", "Connection refused");
		StartupActivity startup = StartupActivityTest.launch();
		// Menu item 2003 opens the settings screen, which the next lines cast to PreferenceEdit.
		shadowOf((Activity) startup).clickMenuItem(2003);
		Host.settle(1);
		PreferenceEdit settings = (PreferenceEdit) StartupActivityTest.current(startup);
		// The entry's title is the stored title, and its intent opens ExceptionInfo with both
		// stored values.
		Preference last = settings.findPreference(startup.getString(R.string.LASTEXCEPTION_key));
		assertEquals("Download Exception", last.getTitle());
		ExceptionInfo info = Robolectric.buildActivity(ExceptionInfo.class, last.getIntent()).setup().get();
		assertEquals("Download Exception", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("Connection refused", ((TextView) info.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void feedbackShareAndLinksBuildTheirIntents() throws Exception {
		// The feed has id 0; addFeed gives back the stored id, which is used below to open its
		// episodes.
		Feed feed = new Feed(0, "Talk", "http://127.0.0.1/talk.xml", null, "http://127.0.0.1/talk", 0, 0, "news", "Author", "About", 0);
		Episode episode = new Episode(0, 0, "Talk 1", "http://127.0.0.1/talk1.mp3", null, 100, "http://127.0.0.1/talk/1", 1000L, null, "news", null, null, "desc", 60);
		long feedId = app.database.addFeed(feed, new ArrayList<Episode>(Arrays.asList(episode)));
		StartupActivity startup = StartupActivityTest.launch();

		// Items 2007, 2006 and 2009 are feedback mail, the help page and the market search; the
		// last two are plain view intents checked by their data string.
		shadowOf((Activity) startup).clickMenuItem(2007);
		Intent mail = nextMail();
		assertArrayEquals(MediaConstants.SUPPORT_EMAILS, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("ACast feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf((Activity) startup).clickMenuItem(2006);
		assertEquals("http://blog.example/faq", shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf((Activity) startup).clickMenuItem(2009);
		assertEquals("http://market.android.com/search?q=ACast", shadowOf(app).getNextStartedActivity().getDataString());

		FeedsList feeds = (FeedsList) StartupActivityTest.current(startup);
		// The feeds list fills after launch, so the test waits until the adapter holds the stored
		// feed.
		assertTrue(Host.settleUntil(() -> feeds.adapter.items != null
				&& feeds.adapter.items.stream().anyMatch(item -> "Talk".equals(((Feed) item).title))));
		int row = 0;
		while (!"Talk".equals(((Feed) feeds.adapter.items.get(row)).title)) {
			row++;
		}
		// List positions run one ahead of adapter indices, as the first list row comes before
		// items[0]; hence row + 1.
		feeds.onContextItemSelected(contextItem(42, row + 1));
		mail = nextMail();
		assertEquals("http://127.0.0.1/talk.xml", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Item 42 shares a feed: its URI is the subject, and the body joins the URI and link with
		// ", " and ends with " #acast".
		assertEquals("http://127.0.0.1/talk.xml, http://127.0.0.1/talk #acast", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The feedid extra chooses the feed whose episodes the list opens inside the startup
		// activity.
		startup.navigateTo(new Intent(startup, FeedItemList.class).putExtra("feedid", feedId));
		FeedItemList list = (FeedItemList) StartupActivityTest.current(startup);
		// Position 1 is the first episode, below the list's first row.
		assertTrue(Host.settleUntil(() -> list.adapter.getItem(1) != null));
		// Item 36 shares an episode in the same shape, with the title in place of the feed URI.
		list.onContextItemSelected(contextItem(36, 1));
		mail = nextMail();
		assertEquals("Talk 1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Talk 1, http://127.0.0.1/talk/1 #acast", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
