/*
 * Main-service listener that owns feed updating. On attach it creates the FeedManager, gets the
 * notification manager and loads every update preference into UpdateSettings. Its static helpers,
 * which take the instance as an argument, fetch and merge one feed, apply the charging and WiFi
 * rules, and draw the progress, preparing, done, exception and feed-alarm notifications. All of
 * these except the alarm share the id R.id.scheduletitle, so each replaces the one before. Its
 * public methods pass feed adds, exports, refreshes and full updates on to the FeedManager.
 */
package com.welnorex.android.acast.services.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.ExceptionInfo;
import com.welnorex.android.acast.activities.FeedItemList;
import com.welnorex.android.acast.activities.FeedsList;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.feed.FeedParser;
import com.welnorex.android.acast.db.AcastException;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.GoogleReader;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.PodcastLoader;
import com.welnorex.podcast.ServiceException;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UpdateNotifier implements MainServiceListener {

	/**
	 * The tasks also use TAG as the name of the lock they acquire and release.
	 */
	static final String TAG = UpdateNotifier.class.getSimpleName();

	/**
	 * This is null until onServiceAttached; onPreferenceChanged and isServiceRunning check for
	 * that.
	 */
	MainService service;

	FeedManager updater;

	UpdateSettings settings = new UpdateSettings();

	/**
	 * This is set in onServiceAttached; every notify call needs it, and only cancelNotification
	 * checks it for null.
	 */
	NotificationManager notificationManager;

	/**
	 * Set by startUpdating and cleared by onStopRequested. The update loop reads it to stop early.
	 */
	boolean updating = false;

	/**
	 * Fetches one feed in the way its type needs and syncs the result into the database with the
	 * auto-delete, age, item limit and Google Reader maximum settings. Errors propagate;
	 * UpdateFeedsTask catches them per feed and marks that feed failed.
	 */
	static void runFeedUpdate(UpdateNotifier o, final Feed toUpdate,
			boolean adjustInterval) throws ServiceException, AcastException,
			IOException, ParserConfigurationException, SAXException {
		Pair parsedFeed = null;
		// local feed
		if (toUpdate.type == 3) {
			// A local feed's uri is its folder; its items are matched with the files there, as
			// UpdateFeedsTask does. parsedFeed stays null, so the alarm below never fires for
			// local feeds.
			o.service.getDatabase().syncFeedItemsWithFiles(toUpdate);
		} else if (toUpdate.type == 1) {
			// Type 1 goes through PodcastLoader, which gets the stored feed and the storage root.
			ACastApplication application = (ACastApplication) o.service.getApplication();
			parsedFeed = PodcastLoader.fetchPodcast(toUpdate.uri,
					toUpdate.username, toUpdate.password,
					o.settings.globalItemLimit, toUpdate,
					application.storage.getRoot());
		} else if (toUpdate.type == 2) {
			InputStream inputStream;
			// For type 2, listenFolder chooses between the "Listen Subscriptions" label stream and
			// the whole reading stream. The result is merged with FeedIconMerger.
			if (o.settings.listenFolder) {
				inputStream = GoogleReader.getLabelStream(toUpdate.username,
						toUpdate.password, "Listen Subscriptions",
						"read");
			} else {
				inputStream = GoogleReader.getFeedStream(toUpdate.username,
						toUpdate.password, "read");
			}
			FeedParser parser = new FeedParser(o.service.app.storage);
			parser.parseStream(inputStream, toUpdate.uri);
			FeedIconMerger merger = new FeedIconMerger(o, toUpdate);
			parsedFeed = parser.buildFeed(o.settings.globalItemLimit,
					toUpdate.type, toUpdate.uri, false, merger);
		} else {
			// This branch covers every other type. It opens the feed over HTTP and is the only
			// branch that passes adjustInterval on.
			InputStream inputStream = HttpUtils.openStream(toUpdate.uri,
					toUpdate.username, toUpdate.password,
					null, 0L, null);
			FeedParser parser = new FeedParser(o.service.app.storage);
			parser.parseStream(inputStream, toUpdate.uri);
			parsedFeed = parser.buildFeed(o.settings.globalItemLimit,
					toUpdate.type, toUpdate.uri, adjustInterval,
					new FeedInfoMerger(o, toUpdate));
		}
		if (parsedFeed != null) {
			Feed nextFeed = (Feed) parsedFeed.first;
			List parsedNextFeedItems = (List) parsedFeed.second;
			o.service.getDatabase().syncFeedItems(toUpdate.id, nextFeed,
					parsedNextFeedItems, o.settings.autoDelete,
					o.settings.deleteAfterDays,
					o.settings.globalItemLimit,
					o.settings.googleReaderFeedMax);
			// check alarm
			if (toUpdate.updatedAlarm && nextFeed.pubDate > toUpdate.pubDate) {
				String feedTitle = toUpdate.getDisplayTitle();
				// send out notification
				Notification notification = new Notification(
						R.drawable.not_alarm, "Update alarm", System
								.currentTimeMillis());
				// Adding the feed id gives each feed its own alarm notification. A second alarm
				// for the same feed replaces the first.
				int notificationId = R.id.feedalarmtitle
						+ (int) toUpdate.id;
				Intent intent = AcastUtils
						.createStartupIntent(o.service,
								FeedItemList.class);
				// The title as data makes each feed's intent distinct for Android's intent
				// matching. Without it, PendingIntents with request code 0 and FLAG_UPDATE_CURRENT
				// would share one instance and overwrite each other's extras.
				intent.setData(Uri.parse(feedTitle));
				intent.putExtra("notificationid", notificationId);
				intent.putExtra("feedid", toUpdate.id);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						o.service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(o.service, "Update alarm",
						feedTitle, pendingIntent);
				o.notificationManager.notify(notificationId, notification);
			}
		}
	}

	public final void updateFeed(long feedId) {
		updater.refreshFeed(feedId);
	}

	/**
	 * Charging is checked before WiFi, so when both are missing only the discharging message
	 * shows. The log line is always written; the toast appears only when toastIfUpdateFails is
	 * set.
	 */
	static boolean isUpdateBlocked(UpdateNotifier o, boolean toastIfUpdateFails) {
		if (!o.service.charging
				&& o.settings.onlyPluggedIn) {
			Logger.info(TAG,
					"Update when discharging disabled!");
			if (toastIfUpdateFails) {
				AppUtils.showLongToastText(o.service,
						"Update when discharging disabled!");
			}
			return true;
		} else if (!o.service.wifiConnected
				&& o.settings.onlyWifi) {
			Logger.info(TAG,
					"Update without WiFi disabled!");
			if (toastIfUpdateFails) {
				AppUtils.showLongToastText(o.service,
						"Update without WiFi disabled!");
			}
			return true;
		}
		return false;
	}

	static void showUpdateProgress(UpdateNotifier o, String ticker,
			String message, int nofFeeds, int loop) {
		if (nofFeeds == 0) {
			// prevent division by zero
			return;
		}
		int iconId = R.drawable.not_updating0;
		// Example: loop 3 of 5 gives 60, which is not above 60, so the icon is not_updating3 and
		// the text reads (4/5).
		int progress = (loop * 100) / nofFeeds;
		if (progress > 95) {
			iconId = R.drawable.not_updating6;
		} else if (progress > 80) {
			iconId = R.drawable.not_updating5;
		} else if (progress > 60) {
			iconId = R.drawable.not_updating4;
		} else if (progress > 40) {
			iconId = R.drawable.not_updating3;
		} else if (progress > 20) {
			iconId = R.drawable.not_updating2;
		} else if (progress > 0) {
			iconId = R.drawable.not_updating1;
		}
		Notification notification = new Notification(iconId, ticker, System
				.currentTimeMillis());
		Intent intent = AcastUtils.createStartupIntent(o.service,
				FeedsList.class);
		notification.contentIntent = PendingIntent.getActivity(o.service, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews rv = new RemoteViews(o.service.getPackageName(),
				R.layout.not_progress);
		rv.setImageViewResource(R.id.icon, iconId);
		rv.setTextViewText(R.id.text, message);
		rv
				.setTextViewText(R.id.percent, String
						.format("(%d/%d)", loop + 1, nofFeeds));
		rv.setProgressBar(R.id.progress, nofFeeds, loop, false);
		notification.contentView = rv;
		// The notification is ongoing so it cannot be swiped away; cancelNotification or a later
		// notification with the same id removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		o.notificationManager.notify(R.id.scheduletitle, notification);
	}

	final void showExceptionNotification(final String title,
			final String message) {
		// put info in the database
		this.updater.taskQueue.postSetting(
				"LASTEXCEPTIONTITLE", title,
				this.service.getDatabase());
		this.updater.taskQueue.postSetting(
				"LASTEXCEPTIONDESCRIPTION",
				message, this.service.getDatabase());
		final Notification mNotification = new Notification(
				R.drawable.not_exception, "Update exception", System
						.currentTimeMillis());
		// Unlike the progress notification, this one auto-cancels when tapped to open
		// ExceptionInfo, and it replaces any progress notification because it uses the same id.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		final Intent mIntent = new Intent(this.service,
				ExceptionInfo.class);
		mNotification.contentIntent = PendingIntent.getActivity(this.service, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final RemoteViews mContentView = new RemoteViews(this.service
				.getPackageName(), R.layout.not_info);
		mContentView
				.setImageViewResource(R.id.icon, R.drawable.not_exception);
		mContentView.setTextViewText(R.id.title, title);
		mContentView.setTextViewText(R.id.text, message);
		mNotification.contentView = mContentView;
		this.notificationManager.notify(R.id.scheduletitle,
				mNotification);
	}

	public final void exportFeeds(String title, File file) {
		this.updater.exportFeeds(title, file,
				true);
	}

	/**
	 * Always returns true.
	 */
	static boolean startUpdating(UpdateNotifier o) {
		o.updating = true;
		return o.updating;
	}

	/**
	 * Shown while UpdateFeedsTask waits for WiFi; the intent carries the notification id for the
	 * opened list.
	 */
	static void prepareUpdateNotification(UpdateNotifier o) {
		final String ticker = "Preparing update...";
		final int icon = R.drawable.not_updating0;
		final Notification notification = new Notification(icon, ticker,
				System.currentTimeMillis());
		final Intent intent = AcastUtils.createStartupIntent(
				o.service, FeedsList.class);
		intent
				.putExtra("notificationid",
						R.id.scheduletitle);
		final PendingIntent pending = PendingIntent.getActivity(
				o.service, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(o.service, ticker,
				"Preparing to update feeds...", pending);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		o.notificationManager.notify(R.id.scheduletitle,
				notification);
	}

	public final void addGoogleReaderFeed(String readerId,
			String token) {
		updater.addGoogleReaderFeed(readerId, token);
	}

	public final void addPodcast(final String url,
			String userName, String password) {
		updater.addPodcast(url, userName,
				password);
	}

	static void showCentralServerError(UpdateNotifier o) {
		o.showExceptionNotification(
				o.service.getString(R.string.centralupdateserver),
				o.service
						.getString(R.string.centralupdateservernotavailable));
	}

	/**
	 * Passes the list to the FeedManager, then exports all feeds to the storage backup OPML file
	 * with the flag false; exportFeeds passes true.
	 */
	public final void addFeedsAndBackup(List urlStrings) {
		updater.addFeeds(urlStrings);
		ACastApplication aApp = (ACastApplication) service.getApplication();
		updater.exportFeeds("ACast backup feeds",
				aApp.storage.getBackupOpmlFile(), false);
	}

	final void cancelNotification() {
		// The check lets this run before onServiceAttached has set the manager.
		if (this.notificationManager != null) {
			this.notificationManager.cancel(R.id.scheduletitle);
		}
	}

	static void showUpdateDone(UpdateNotifier o) {
		// cancel if notification shouldn't be shown
		if (!o.settings.showUpdateNotification) {
			o.cancelNotification();
		} else {
			// send out a triggered notification
			final String ticker = "Update done";
			final int icon = R.drawable.not_updatecomplete;
			final Notification notification = new Notification(icon, ticker,
					System.currentTimeMillis());
			final Intent intent = AcastUtils.createStartupIntent(
					o.service, FeedsList.class);
			intent.putExtra("notificationid",
					R.id.scheduletitle);
			final PendingIntent pending = PendingIntent.getActivity(
					o.service, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(o.service, ticker,
					"Feeds have been updated", pending);
			// Unlike the progress notification, this one is not ongoing, so the user can dismiss
			// it.
			o.notificationManager.notify(R.id.scheduletitle,
					notification);
		}
	}

	public final void updateAllFeeds(boolean manual) {
		this.updater.updateAll(manual);

	}

	@Override
	public final void onWifiStateChange() {
	}

	@Override
	public final void onChargingStateChange() {
	}

	/**
	 * A null key reloads every setting, as onServiceAttached does; otherwise only the setting
	 * whose key matches is read. Booleans default to false. Numbers are stored as strings and
	 * parsed with Integer.parseInt, with a default of 0, or 30 for the Google Reader maximum.
	 */
	@Override
	public final void onPreferenceChanged(SharedPreferences prefs, String key) {
		if (this.service != null) {
			String keyId = this.service.getString(R.string.ONLYWIFIUPDATE_key);
			if (key == null || keyId.equals(key)) {
				this.settings.onlyWifi = prefs.getBoolean(keyId,false);
			}
			keyId = this.service.getString(R.string.AUTODELETE_key);
			if (key == null || keyId.equals(key)) {
				this.settings.autoDelete = prefs
						.getBoolean(keyId, false);
			}
			keyId = this.service
					.getString(R.string.SHOWUPDATENOTIFICATION_key);
			if (key == null || keyId.equals(key)) {
				this.settings.showUpdateNotification = prefs
						.getBoolean(keyId, false);
			}
			keyId = this.service.getString(R.string.GLOBALITEMLIMIT_key);
			if (key == null || keyId.equals(key)) {
				this.settings.globalItemLimit = Integer
						.parseInt(prefs.getString(keyId, "0"));
			}
			keyId = this.service.getString(R.string.UPDATECENTRALSERVER_key);
			if (key == null || keyId.equals(key)) {
				this.settings.updateCentralServer = prefs.getBoolean(
						keyId,false);
			}
			keyId = this.service.getString(R.string.ONLYPLUGGEDINUPDATE_key);
			if (key == null || keyId.equals(key)) {
				this.settings.onlyPluggedIn = prefs.getBoolean(
						keyId, false);
			}
			keyId = this.service.getString(R.string.DELETEAFTERDAYS_key);
			if (key == null || keyId.equals(key)) {
				this.settings.deleteAfterDays = Integer
						.parseInt(prefs.getString(keyId, "0"));
			}
			keyId = this.service.getString(R.string.AUTODOWNLOADITEMS_key);
			if (key == null || keyId.equals(key)) {
				this.settings.autoDownloadItems = Integer
						.parseInt(prefs.getString(keyId, "0"));
			}
			keyId = this.service.getString(R.string.GOOGLEREADERFEEDMAX_key);
			if (key == null || keyId.equals(key)) {
				this.settings.googleReaderFeedMax = Integer
						.parseInt(prefs.getString(keyId, "30"));
			}
			keyId = this.service.getString(R.string.LISTENFOLDER_key);
			if (key == null || keyId.equals(key)) {
				this.settings.listenFolder = prefs.getBoolean(keyId,
						false);
			}
		}
	}

	public final void addFeedAndBackup(final String feed,
			String userName,
			String password) {
		this.updater.addFeed(feed, userName,
				password);
		final ACastApplication mApp = (ACastApplication) this.service
				.getApplication();
		this.updater.exportFeeds("ACast backup feeds",
				mApp.storage.getBackupOpmlFile(), false);
	}

	@Override
	public final void onServiceAttached(final MainService aService) {
		this.service = aService;
		// service is set first, because onPreferenceChanged below reads nothing while it is null.
		this.updater = new FeedManager(this);
		this.notificationManager = (NotificationManager) aService
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.onPreferenceChanged(aService.prefs, null);
	}

	@Override
	public final void onLowMemory() {
	}

	@Override
	public final void onDestroy() {
		// Ends the FeedManager's background work when the service is destroyed.
		this.updater.terminate();
	}

	@Override
	public final void onStopRequested() {
		// This only clears the flag; a running update sees it before its next feed or pass.
		this.updating = false;
	}

	public final boolean isServiceRunning() {
		// The service counts as updating while it holds the lock named TAG.
		return this.service != null && this.service.hasLock(UpdateNotifier.TAG);
	}
}
