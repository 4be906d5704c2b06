/*
 * Worker thread that runs one full feed update per message. It records the alarm time, may wait
 * for WiFi and checks the charging and WiFi rules. It drops feeds that may not update now and may
 * ask a central server whether updating is needed. Each remaining feed is then updated in up to
 * ten passes. Settings are written through the FeedManager task queue, and results go to
 * UpdateNotifier notifications, toasts and service callbacks. The lock named UpdateNotifier.TAG is
 * taken at the start and released when the run is blocked, throttled or done.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.WifiUtils;
import com.welnorex.android.acast.common.Worker;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.FeedUpdateChecker;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.UpdateThrottledException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Worker that runs a full feed update when it receives message 1. Its data may be a Boolean that
 * marks a manual run.
 */
final class UpdateFeedsTask extends Worker {
	private FeedManager owner;

	UpdateFeedsTask(FeedManager owner, String name) {
		super(name, true);
		this.owner = owner;
	}

	/**
	 * When the worker thread ends, any progress notification still shown is removed.
	 */
	@Override
	public final void onThreadEnd() {
		owner.holder.cancelNotification();
	}

	@Override
	public final void handleMessageData(int what, Object data) {
		// Only message 1 starts an update; other codes are ignored. (Not 0: posted runnables such
		// as queued adds and setting writes also have what 0.)
		if (what == 1) {
			boolean manual;
			owner.holder.service
					.acquireLock(UpdateNotifier.TAG);
			if (data != null && data instanceof Boolean) {
				manual = (Boolean) data;
			} else {
				manual = false;
			}
			UpdateNotifier.startUpdating(owner.holder);
			// Only scheduled runs store LASTEXECUTEDALARM, as a millisecond string; manual runs
			// leave it unchanged.
			if (!manual) {
				owner.holder.updater.taskQueue
						.postSetting(
								"LASTEXECUTEDALARM",
								System.currentTimeMillis()
										+ "", owner.holder.service.getDatabase());
			}
			// wait for WiFi when only the missing WiFi keeps the update back
			if ((owner.holder.service.charging
					|| !owner.holder.settings.onlyPluggedIn)
					&& !owner.holder.service.wifiConnected
					&& owner.holder.settings.onlyWifi) {
				// The preparing notification shows while waitForWifi blocks, and its result
				// becomes the service's WiFi state.
				UpdateNotifier.prepareUpdateNotification(owner.holder);
				owner.holder.service.wifiConnected = WifiUtils
						.waitForWifi(UpdateNotifier.TAG,
								owner.holder.service);
			}
			// This check runs after any wait. A blocked scheduled run shows no toast, a manual one
			// does, and in both cases the lock is released without touching any feed.
			if (UpdateNotifier.isUpdateBlocked(owner.holder, manual)) {
				owner.holder.cancelNotification();
				owner.holder.service
						.releaseLock(UpdateNotifier.TAG);
			} else {
				List<Feed> feeds = owner.holder.service.getDatabase()
						.getFeeds(true);
				Iterator<Feed> iterator = feeds.iterator();
				// A feed is dropped when its own WiFi or charging rule fails now. Local folder
				// feeds (type 3) are synced with their files here and dropped, so the update loop
				// never sees type 3.
				while (iterator.hasNext()) {
					Feed feed = iterator.next();
					if (feed.onlyWifi
							&& !owner.holder.service.wifiConnected) {
						iterator.remove();
					} else if (feed.onlyCharging
							&& !owner.holder.service.charging) {
						iterator.remove();
					} else if (feed.type == 3) {
						owner.holder.service.getDatabase().syncFeedItemsWithFiles(
								feed);
						iterator.remove();
					}
				}
				if (owner.holder.settings.updateCentralServer) {
					String[] keys = { "LASTFULLUPDATEEXCEPTION",
							"LASTFULLUPDATE",
							"LASTFULLUPDATECENTRALSERVER" };
					Map<String, String> map = owner.holder.service
							.getDatabase().getSettings(keys);
					String lastFullUpdateException = map
							.get("LASTFULLUPDATEEXCEPTION");
					String lastFullUpdate = map
							.get("LASTFULLUPDATE");
					String lastFullUpdateCentralServer = map
							.get("LASTFULLUPDATECENTRALSERVER");

					// Feeds with a username or password are kept out of the central server query.
					// They are added back afterwards, unless the run ends as throttled, so they
					// are always fetched directly.
					List<Feed> credentialFeeds = new ArrayList<Feed>();
					for (Iterator<Feed> credentialFeed = feeds.iterator(); credentialFeed
							.hasNext();) {
						Feed toUpdate = credentialFeed.next();
						if (toUpdate.username != null
								|| toUpdate.password != null) {
							credentialFeed.remove();
							credentialFeeds.add(toUpdate);
						}
					}
					try {
						// The three stored times are millisecond strings, read with a default of
						// 0.
						Long lastUpdateCentralServer = FeedUpdateChecker
								.fetchLastUpdateTime(
										feeds,
										HttpUtils.parseLongOrDefault(
												lastFullUpdate, 0l),
										HttpUtils.parseLongOrDefault(
												lastFullUpdateCentralServer,
												0l),
										HttpUtils.parseLongOrDefault(
												lastFullUpdateException, 0l));
						// A non-null time is saved. Null empties the list, so this run updates
						// only the credential feeds added back below.
						if (lastUpdateCentralServer != null) {
							owner.holder.updater.taskQueue
									.postSetting(
											"LASTFULLUPDATECENTRALSERVER",
											lastUpdateCentralServer
													+ "",
											owner.holder.service
													.getDatabase());
						} else {
							Logger
									.info(UpdateNotifier.TAG,
											"CentralUpdateUtil problem...");
							AppUtils.showShortToast(
									owner.holder.service,
									R.string.temporaryerror);
							feeds.clear();
						}
					} catch (UpdateThrottledException ute) {
						UpdateNotifier.showCentralServerError(owner.holder);
						owner.holder.updater.taskQueue
								.postSetting(
										"LASTFULLUPDATEEXCEPTION",
										System.currentTimeMillis()
												+ "",
										owner.holder.service
												.getDatabase());
						owner.holder.service
								.releaseLock(UpdateNotifier.TAG);
						return;
					} catch (Exception e) {
						Logger.errorWithThrowable(
								UpdateNotifier.TAG,
								e.getMessage(), e);
					}
					feeds.addAll(credentialFeeds);
				}

				final int nofFeeds = feeds.size();
				// With no feeds, the toast says all are up to date. The pass loop then finds
				// nothing failed or missing and takes the success branch, which saves
				// LASTFULLUPDATE.
				if (nofFeeds == 0) {
					AppUtils.showShortToast(
							owner.holder.service,
							R.string.allfeedsareuptodate);
				}
				// The map holds each feed id's latest result, so later passes skip feeds already
				// updated. Example: with 3 feeds where the second fails in pass 1, pass 2 retries
				// only the second.
				Map<Long, Boolean> feedStatus = new HashMap<Long, Boolean>(
						nofFeeds);
				// Up to 10 passes run, and the loop stops early once onStopRequested clears
				// updating. Success sets retry to 0, so the decrement ends the loop.
				for (int retry = 10; owner.holder.updating
						&& retry > 0; retry--) {
					StringBuilder sb = new StringBuilder();
					// The blocking rules are checked again before each feed, with toasts, so
					// losing WiFi or power mid-run ends the pass.
					for (int i = 0; owner.holder.updating
							&& i < nofFeeds
							&& !UpdateNotifier.isUpdateBlocked(
									owner.holder, true); i++) {
						final Feed feed = feeds.get(i);
						Boolean done = feedStatus.get(feed.id);
						if (done != null && done) {
							continue;
						}
						final String feedTitle = feed.getDisplayTitle();
						// The index i counts list positions, including feeds skipped as done, so
						// the bar jumps over them.
						UpdateNotifier.showUpdateProgress(owner.holder,
								"Updating feeds", "Updating " + feedTitle,
								nofFeeds, i);

						try {
							// The interval is never adjusted during a full update.
							UpdateNotifier.runFeedUpdate(owner.holder, feed,
									false);
							feedStatus.put(feed.id, true);
						} catch (FileNotFoundException fnfe) {
							Logger.errorWithThrowable(
									UpdateNotifier.TAG,
									fnfe.getMessage(), fnfe);
							owner.holder.service.notifyFeedFailed(
									feedTitle, "File not found");
							// sb is rebuilt each pass, so the final failure text lists only the
							// last pass's failures.
							sb
									.append(feedTitle)
									.append(": File not found")
									.append("\n");
							feedStatus.put(feed.id, false);
						} catch (Throwable t) {
							Logger.errorWithThrowable(
									UpdateNotifier.TAG,
									t.getMessage(), t);
							owner.holder.service.notifyFeedFailed(
									feedTitle, t.getMessage());
							sb.append(feedTitle).append("\n");
							feedStatus.put(feed.id, false);
						}
					}

					// Pending message-1 requests that arrived during the pass are removed, so they
					// do not start another run right after this one.
					removeMessages(1);

					// A feed the pass did not reach (updating cleared, or WiFi or power lost) counts as
					// not updated.
					if (feedStatus.containsValue(false) || feedStatus.size() < nofFeeds) {
						// Only the last pass reports failure; earlier passes sleep 2 s and try
						// again.
						if (retry <= 1) {
							owner.holder.service.notifyFeedsUpdated();
							owner.holder.showExceptionNotification(
									"Could not update", sb.toString());
							AppUtils.showLongToastText(
									owner.holder.service,
									"Could not update\n" + sb.toString());
						} else {
							// wait a little...
							HttpUtils.sleepQuietly(2000L);
						}
					} else {
						retry = 0;
						owner.holder.service.notifyFeedsUpdated();
						UpdateNotifier.showUpdateDone(owner.holder);
						// store success in database
						owner.holder.updater.taskQueue
								.postSetting(
										"LASTFULLUPDATE",
										System.currentTimeMillis()
												+ "",
										owner.holder.service
												.getDatabase());
					}
				}
				// After each run that was neither blocked nor throttled, the download manager gets
				// the auto-download count and a feed item broadcast is sent, whether or not all
				// feeds succeeded.
				owner.holder.service.downloadManager
						.sendLatest(owner.holder.settings.autoDownloadItems);
				AcastUtils.sendFeedItemBroadcast(
						owner.holder.service, owner.holder.service
								.getDatabase());
				owner.holder.service
						.releaseLock(UpdateNotifier.TAG);
			}
		}
	}
}
