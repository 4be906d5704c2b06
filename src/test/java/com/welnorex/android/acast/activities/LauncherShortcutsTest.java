/*
 * Tests the shortcut-creation activity and the Flipboard activity. The shortcut activity offers a
 * picker of screens and returns a launcher shortcut intent. Cancelling the picker, or starting
 * with any other action, gives no result. The first test hands the returned shortcut intent to
 * StartupActivity to show that it opens the chosen screen inside the host. The last test seeds the
 * application's database directly, then starts the Flipboard activity from its own launcher entry
 * and checks the HTML it loads into its WebView.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16: home-screen shortcuts to a screen, and the Flipboard page of unread text episodes. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutsTest {

	@Test
	public void createdShortcutOpensItsScreenInsideTheHost() {
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		LauncherShortcuts shortcuts = Robolectric.buildActivity(LauncherShortcuts.class, create).setup().get();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The picker lists nine screens. Item 4 is the one whose shortcut is named "Add" and opens
		// FeedAdd, as the assertions below check.
		assertEquals(9, picker.getItems().length);
		picker.clickOnItem(4);
		assertTrue(shortcuts.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shortcuts).getResultCode());
		Intent result = shadowOf(shortcuts).getResultIntent();
		assertEquals("Add", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		// The EULA flag is set before StartupActivity starts, so no first-start dialog stands
		// between the shortcut and its screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("EULAACCEPTED", true).commit();
		Host.install();
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, shortcut).setup().get();
		Host.settle(3);
		StartupActivityTest.assertInHost(startup, FeedAdd.class);
	}

	@Test
	public void cancellingThePickerOrAnotherActionGivesNoShortcut() {
		LauncherShortcuts shortcuts = Robolectric.buildActivity(LauncherShortcuts.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.settle(0);
		assertTrue(shortcuts.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(shortcuts).getResultCode());
		// Resetting the dialog record makes the null check below reflect only the second activity.
		// Otherwise the cancelled picker would still count as the latest dialog.
		ShadowAlertDialog.reset();
		// An ACTION_MAIN intent is not a shortcut request, so the activity finishes at once
		// without showing a picker.
		shortcuts = Robolectric.buildActivity(LauncherShortcuts.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(shortcuts.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void flipboardShowsTheUnreadTextEpisodes() throws Exception {
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		Feed feed = new Feed(0, "News", "http://127.0.0.1/news.xml", null, null, 0, 0, "news", "Desk", "About", 0);
		List<Episode> items = new ArrayList<Episode>();
		String[] titles = { "Old read story", "First story", "Second story" };
		for (int i = 0; i < titles.length; i++) {
			// The episodes get timestamps of 1000, 2000 and 3000 ms by index, and bodies "<p>Body
			// 0</p>" to "<p>Body 2</p>".
			Episode e = new Episode(0, 0, titles[i], null, null, 0, null, 1000L * (i + 1), null, "news", "Desk", null, "<p>Body " + i + "</p>", 0);
			// Only index 0, "Old read story", is marked completed, so it is the one the page must
			// leave out.
			e.completed = i == 0;
			items.add(e);
		}
		app.database.addFeed(feed, items);
		// its own launcher entry starts it
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent start = null;
		// Resolving through the package manager checks that the manifest really lists the activity
		// under the launcher category. If it does not, start stays null and the assertion below
		// fails.
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (Flipboard.class.getName().equals(entry.activityInfo.name)) {
				start = new Intent(launcher).setClassName(app, entry.activityInfo.name);
			}
		}
		assertNotNull(start);
		Flipboard flipboard = Robolectric.buildActivity(Flipboard.class, start).setup().get();
		// The WebView is taken as the first child of the content frame.
		WebView web = (WebView) ((android.view.ViewGroup) flipboard.findViewById(android.R.id.content)).getChildAt(0);
		// The loaded data is URI-decoded so the markup can be searched as plain text.
		String html = Uri.decode(shadowOf(web).getLastLoadData().data);
		int second = html.indexOf("<h1>Second story</h1>");
		// "Second story" (timestamp 3000) must come before "First story" (2000), so newer episodes
		// appear first. The html is passed as the message so a failure prints the page.
		assertTrue(html, second >= 0 && second < html.indexOf("<h1>First story</h1>"));
		// The "Desk" value passed to each episode shows as an h3 heading directly before that
		// episode's body.
		assertTrue(html.contains("<h3>Desk</h3><p>Body 1</p>"));
		assertFalse(html.contains("Old read story"));
		assertFalse("feed markup runs no script", web.getSettings().getJavaScriptEnabled());
	}
}
