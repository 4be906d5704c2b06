/*
 * Launches StartupActivity as the launcher would, and covers the first-start dialogs, EULA
 * acceptance and refusal, the tabs, the MainMenu dashboard, Back handling and a feed link from
 * another app. Screens run as embedded activities of the host's LocalActivityManager. The helpers
 * current and assertInHost therefore read the host's current embedded activity; other tests in the
 * package reuse them together with launch and click. Tests that skip the dialogs set EULAACCEPTED
 * in the default shared preferences before launching.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.test.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher start, the first-start dialogs, the tabs, the MainMenu dashboard and Back. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	static StartupActivity launch() {
		Host.install();
		// The same intent the launcher icon sends.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
		Host.settle(3);
		return startup;
	}

	static Activity current(StartupActivity startup) {
		return startup.getLocalActivityManager().getCurrentActivity();
	}

	static void assertInHost(StartupActivity startup, Class<?> screen) {
		Activity activity = current(startup);
		assertEquals(screen, activity.getClass());
		// A parent of startup shows the screen is embedded in the host rather than started on its
		// own.
		assertSame(startup, activity.getParent());
		assertFalse(activity.isFinishing());
	}

	static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		Host.settle(1);
	}

	@Test
	public void firstStartShowsChangelogWizardAndEulaAndAcceptLeavesFeedsList() {
		ACastApplication app = (ACastApplication) RuntimeEnvironment.getApplication();
		StartupActivity startup = launch();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Three dialogs are shown in order: changelog, wizard, then EULA, which is shown last.
		assertEquals(3, dialogs.size());
		assertEquals(startup.getString(R.string.changelog_title), shadowOf(dialogs.get(0)).getTitle());
		assertEquals(startup.getString(R.string.quicksettingswizard), shadowOf(dialogs.get(1)).getTitle());
		assertEquals(startup.getString(R.string.eula_title), shadowOf(dialogs.get(2)).getTitle());
		// They are answered from the last shown to the first.
		click(dialogs.get(2), DialogInterface.BUTTON_POSITIVE);
		click(dialogs.get(1), DialogInterface.BUTTON_POSITIVE);
		click(dialogs.get(0), DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.prefs.getBoolean("EULAACCEPTED", false));
		assertFalse(startup.isFinishing());
		assertInHost(startup, FeedsList.class);
		// the app stays locked, so the ad stand-in's banner shows in the ad frame
		assertFalse(app.unlocked);
		assertTrue(((ViewGroup) startup.findViewById(R.id.banner_ad)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void refusingTheEulaFinishesTheApp() {
		StartupActivity startup = launch();
		// The latest dialog is the EULA, and its negative button refuses it.
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(startup.isFinishing());
		assertFalse(((ACastApplication) RuntimeEnvironment.getApplication()).prefs.getBoolean("EULAACCEPTED", false));
	}

	@Test
	public void feedsTabAgainTogglesListAndGridAndBackPastTheFirstScreenCloses() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("EULAACCEPTED", true).commit();
		StartupActivity startup = launch();
		startup.findViewById(R.id.tabfeeds).performClick();
		Host.settle(1);
		// Tapping the feeds tab while on the feeds screen switches between list and grid; the
		// second tap returns to the list.
		assertInHost(startup, FeedsGrid.class);
		startup.findViewById(R.id.tabfeeds).performClick();
		Host.settle(1);
		assertInHost(startup, FeedsList.class);
		// Back returns to the previous screen, the grid. A second Back, past the first screen,
		// finishes the host.
		startup.onBackPressed();
		Host.settle(1);
		assertInHost(startup, FeedsGrid.class);
		assertFalse(startup.isFinishing());
		startup.onBackPressed();
		assertTrue(startup.isFinishing());
	}

	@Test
	public void tabsAndMainMenuOpenTheirScreensInsideTheHostAndBackReturns() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("EULAACCEPTED", true).commit();
		StartupActivity startup = launch();
		assertInHost(startup, FeedsList.class);
		int[] tabs = { R.id.tabfilter, R.id.tabplaylist, R.id.tabadd, R.id.tabfeeds };
		Class<?>[] tabScreens = { FilterList.class, FeedItemPlayList.class, FeedAdd.class, FeedsList.class };
		for (int i = 0; i < tabs.length; i++) {
			startup.findViewById(tabs[i]).performClick();
			Host.settle(1);
			assertInHost(startup, tabScreens[i]);
		}
		// the options menu's views entry opens the dashboard
		shadowOf((Activity) startup).clickMenuItem(2049);
		Host.settle(1);
		assertInHost(startup, MainMenu.class);
		int[] buttons = { R.id.menufeeds, R.id.menufilter, R.id.menuplaylist, R.id.menuadd, R.id.menuplayer, R.id.menudownloads };
		Class<?>[] screens = { FeedsList.class, FilterList.class, FeedItemPlayList.class, FeedAdd.class, Player.class, DownloadQueueList.class };
		for (int i = 0; i < buttons.length; i++) {
			current(startup).findViewById(buttons[i]).performClick();
			Host.settle(1);
			assertInHost(startup, screens[i]);
			// After each dashboard screen, Back must return to MainMenu.
			startup.onBackPressed();
			Host.settle(1);
			assertInHost(startup, MainMenu.class);
		}
	}

	@Test
	public void aFeedLinkFromAnotherAppOpensTheAddScreenWithIt() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("EULAACCEPTED", true).commit();
		Host.install();
		Intent link = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
				.setDataAndType(Uri.parse("http://127.0.0.1/one.xml"), "application/rss+xml");
		// Resolution checks that the manifest routes a browsable RSS link to StartupActivity.
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(StartupActivity.class.getName(), resolved.activityInfo.name);
		ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class,
				link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)).setup();
		Host.settle(3);
		assertInHost(controller.get(), FeedAdd.class);
		assertEquals("http://127.0.0.1/one.xml", ((FeedAdd) current(controller.get())).searchInput.getText().toString());
		// newIntent delivers a second link to the running host, and the add screen's search field
		// must switch to it.
		controller.newIntent(new Intent(link).setData(Uri.parse("http://127.0.0.1/two.xml")));
		Host.settle(3);
		assertEquals("http://127.0.0.1/two.xml", ((FeedAdd) current(controller.get())).searchInput.getText().toString());
	}
}
