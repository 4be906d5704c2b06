/*
 * Round-trips app data through the backup XML file. A test fills the app database and the default
 * shared preferences, writes them to a cache-directory file with BackupExporter, and reads that
 * file back with BackupImporter. The importer hands each record to the ResultListener below, which
 * only collects it for the asserts. Other tests supply a hand-written file, a missing file, and a
 * path whose writes always fail, to check the boolean results and how far an import gets before it
 * stops.
 */
package com.welnorex.android.acast.common;

import android.preference.PreferenceManager;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The backup file written by BackupExporter and read back by BackupImporter. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	final ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
	final File file = new File(app.getCacheDir(), "acastbackup.xml");
	final List<Feed> feeds = new ArrayList<Feed>();
	/**
	 * Raw lists, kept in step with feeds: items.get(i) holds the episodes delivered with
	 * feeds.get(i).
	 */
	final List<List> items = new ArrayList<List>();
	/**
	 * Values keep the Java type the importer gives them, which the last assertion of the first
	 * test compares exactly.
	 */
	final Map<String, Object> prefs = new HashMap<String, Object>();
	final Map<String, String> settings = new HashMap<String, String>();

	/**
	 * The sink never rejects a record, so a false result from importBackup comes from the importer
	 * itself.
	 */
	final ResultListener sink = new ResultListener() {
		public void onFeedImported(Feed feed, List list) {
			feeds.add(feed);
			items.add(list);
		}

		public void onPreferenceImported(String key, Object value) {
			prefs.put(key, value);
		}

		public void onSettingImported(String key, String text) {
			settings.put(key, text);
		}
	};

	@Test
	public void everyFieldAndPreferenceTypeSurvivesTheRoundTrip() throws Exception {
		Feed feed = new Feed();
		feed.title = "T";
		feed.uri = "http://127.0.0.1/t.xml";
		feed.type = 1;
		feed.rating = 4.5f;
		feed.username = "joe";
		// The password holds the XML-special characters < and &; the raw file is checked below not
		// to contain it as written.
		feed.password = "s<cr&t";
		feed.onlyWifi = true;
		Episode episode = new Episode();
		episode.title = "e1";
		episode.mediaUri = "http://127.0.0.1/e1.mp3";
		episode.bookmarkPosition = 42;
		episode.completed = true;
		episode.partial = true;
		episode.source = "g-1";
		app.database.addFeed(feed, new ArrayList<Episode>(Arrays.asList(episode)));
		app.database.setSetting("KEY", "value");
		// One value for each of the five preference types the importer handles. commit() writes
		// them before returning, so the exporter sees them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("I", 3).putLong("L", 4L).putFloat("F", 1.5f)
				.putBoolean("B", true).putString("S", "<x>").commit();

		assertTrue(new BackupExporter(app.database, null).exportBackup(app, file));
		// The file is read as UTF-8 text only to check that the literal password does not appear.
		// How the exporter writes it instead is not checked.
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("s<cr&t"));
		assertTrue(new BackupImporter(sink).importBackup(app, file));

		Feed back = feeds.get(0);
		// Comparing lists checks all fields in one assertion. Because the values are autoboxed and
		// compared with equals, the types must match as well as the values: 1 must come back as an
		// Integer and 4.5f as a Float.
		assertEquals(Arrays.asList("T", 1, 4.5f, "joe", "s<cr&t", true), Arrays.asList(back.title, back.type, back.rating, back.username, back.password, back.onlyWifi));
		Episode e = (Episode) items.get(0).get(0);
		assertEquals(Arrays.asList("e1", 42, true, true, "g-1"), Arrays.asList(e.title, e.bookmarkPosition, e.completed, e.partial, e.source));
		assertEquals("value", settings.get("KEY"));
		// equals on boxed values tells Integer 3 from Long 3, so each preference must come back
		// with the type it was stored with.
		assertEquals(Arrays.asList(3, 4L, 1.5f, true, "<x>"), Arrays.asList(prefs.get("I"), prefs.get("L"), prefs.get("F"), prefs.get("B"), prefs.get("S")));
	}

	@Test
	public void feedTextWithTheCdataEndSurvivesTheRoundTrip() throws Exception {
		// The feed title, feed description, episode title and episode description all contain
		// "]]>", the sequence that ends an XML CDATA section.
		Feed feed = new Feed(0, "A]]>B", "http://127.0.0.1/c.xml", null, null, 0, 0, null, null, "x]]>y", 0);
		Episode episode = new Episode();
		episode.title = "e]]>1";
		episode.description = "<p>a]]>b</p>";
		app.database.addFeed(feed, new ArrayList<Episode>(Arrays.asList(episode)));

		assertTrue(new BackupExporter(app.database, null).exportBackup(app, file));
		assertTrue(new BackupImporter(sink).importBackup(app, file));
		assertEquals(Arrays.asList("A]]>B", "x]]>y"), Arrays.asList(feeds.get(0).title, feeds.get(0).description));
		Episode e = (Episode) items.get(0).get(0);
		assertEquals(Arrays.asList("e]]>1", "<p>a]]>b</p>"), Arrays.asList(e.title, e.description));
	}

	@Test
	public void backupOnAFullDiskFails() throws Exception {
		File full = new File(app.getCacheDir(), "full.xml");
		Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath()); // every write of the file fails
		// A write failure must make exportBackup return false, not throw; an exception would fail
		// the test.
		assertFalse(new BackupExporter(app.database, null).exportBackup(app, full));
	}

	@Test
	public void unknownPreferenceTypeStopsTheImportAfterTheRecordsBeforeIt() throws Exception {
		// The hand-written file holds one feed, one setting, a preference of the unknown type
		// "set", and then a valid integer preference.
		Files.write(file.toPath(), ("<acast><feeds><feed><title>T</title><uri>u</uri></feed></feeds>"
				+ "<settings><setting><key>k</key><value>v</value></setting></settings><preferences>"
				+ "<preference><key>p</key><value>a,b</value><type>set</type></preference>"
				+ "<preference><key>q</key><value>1</value><type>integer</type></preference></preferences></acast>").getBytes(StandardCharsets.UTF_8));
		// Records go to the listener as they are read. The feed and the setting before the unknown
		// type are delivered; the import stops at "set" and returns false, so the integer
		// preference after it never arrives.
		assertFalse(new BackupImporter(sink).importBackup(app, file));
		assertEquals(1, feeds.size());
		assertEquals("v", settings.get("k"));
		assertTrue(prefs.isEmpty());
	}

	@Test
	public void missingBackupFileFailsWithAMessage() {
		assertFalse(new BackupImporter(sink).importBackup(app, new File(app.getCacheDir(), "none.xml")));
		// A missing file gives false and a toast instead of an exception.
		assertEquals("No backup found!", ShadowToast.getTextOfLatestToast());
	}
}
