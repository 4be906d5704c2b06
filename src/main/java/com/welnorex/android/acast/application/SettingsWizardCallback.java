/*
 * Carries the quick settings wizard's result into the application. onSettingsChosen applies the
 * chosen toggles to preferences and the database through AcastUtils. onFinished restores old
 * feeds, adds the blog and all-feeds entries, then starts an update of all feeds from the activity
 * that opened the wizard.
 */
package com.welnorex.android.acast.application;

import android.app.Activity;

import com.welnorex.android.acast.feedlist.SettingsWizardListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.common.AcastUtils;

final class SettingsWizardCallback implements SettingsWizardListener {
	private ACastApplication application;
	private Activity activity;

	SettingsWizardCallback(ACastApplication parentApplication, Activity parentActivity) {
		application = parentApplication;
		activity = parentActivity;
	}

	@Override
	public final void onSettingsChosen(final Boolean wifiSet, final Boolean scheduleSet,
			final Boolean downloadSet, final Boolean examplePodcasts) {
		AcastUtils.applyInitialSettings(wifiSet, scheduleSet,
				downloadSet, examplePodcasts, activity, application.database, this.application.prefs);		
	}

	@Override
	public final void onFinished() {
		AcastUtils.restoreOldFeeds(activity, application.database, application.storage);
		AcastUtils.addBlogFeed(application.database);
		AcastUtils.addAllFeedsFeed(application.database);
		
		MainService.updateAllFeeds(activity, true);
	}
}
