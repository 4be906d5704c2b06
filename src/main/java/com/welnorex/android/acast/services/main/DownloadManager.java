/*
 * Keeps a queue of episode downloads for the main service and runs them one at a time. Items come
 * from addItem, from downloadLatest through enqueueEpisodes, or from the DOWNLOADLIST setting read
 * in onServiceAttached. startDownloads only posts message 1 to the scheduler's task, and
 * processNextDownload handles one item per call. Each call moves the head into currentItem,
 * downloads it through HttpUtils, writes the downloaded and partial flags to FeedStore, and shows
 * progress, completion or error notifications that all share the R.id.scheduleicon id.
 * onServiceAttached must run first, because it sets service, notificationManager and scheduler,
 * which almost every other method uses.
 */
package com.welnorex.android.acast.services.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.DownloadQueueList;
import com.welnorex.android.acast.activities.ExceptionInfo;
import com.welnorex.android.acast.activities.FilterList;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.MediaScanner;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.DownloadItem;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.podcast.FetchException;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.ProgressListener;
import com.welnorex.podcast.ServiceException;
import com.welnorex.podcast.NoSpaceLeftException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadManager implements MainServiceListener {
	static final String TAG = DownloadManager.class.getSimpleName();

	private UpdateScheduler scheduler;
	/**
	 * When true, enqueue drops every item; pauseQueue sets it, and addItem, moveToFront and
	 * moveToBack clear it.
	 */
	boolean queueDisabled = false;
	/**
	 * The item being downloaded, already polled off the queue; enqueue rejects its id and
	 * snapshotQueue lists it first.
	 */
	DownloadItem currentItem;
	NotificationManager notificationManager;
	/**
	 * Becomes null in onDestroy; saveQueue and processNextDownload check for that, the other
	 * methods do not.
	 */
	private ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
	/* Preferences */
	DownloadSettings settings = new DownloadSettings();
	MainService service;
	
	private ProgressListener progressListener = new DownloadProgressListener(this);

	/**
	 * Ignores items with id -1, a null url or a null path, and the id of the item now downloading;
	 * queue.contains finds duplicates through DownloadItem's equals.
	 */
	private void enqueue(DownloadItem item) {
		if(item.id != -1 && item.url != null && item.path != null) {
			if(queueDisabled) {
				Logger.debug(TAG, "Queuing not available: " + item.path);
				return;
			}
			if(currentItem != null && currentItem.id == item.id ||
					queue.contains(item)) {
				return;
			}
			if(!queue.offer(item)) {
				Logger.warn(TAG, "Could not queue: " + item.path);
				return;
			}
			String msg = "Queued: "+item.path;
		}
	}

	/**
	 * Does nothing for a limit of 0 or less. Otherwise it shows an ongoing "Checking for
	 * downloads..." notification while it scans every feed, queues up to limit episodes per feed
	 * or source sorted by pubdate, then removes that notification.
	 */
	static void downloadLatest(DownloadManager manager, int limit) {
		if(limit > 0) {
			manager.service.acquireLock(TAG);
			Notification noti = new Notification(R.drawable.not_downloaded, "Checking for downloads...", System.currentTimeMillis());
			Intent notificationIntent = AcastUtils.createStartupIntent(manager.service, DownloadQueueList.class);
			PendingIntent i = PendingIntent.getActivity(manager.service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			noti.setLatestEventInfo(manager.service, "Checking for downloads...", "Checking for downloads...", i);
			noti.flags |= Notification.FLAG_ONGOING_EVENT;
			manager.notificationManager.notify(R.id.scheduleicon, noti);
			FeedStore db = manager.service.getDatabase();
			// Skips a feed whose own rules are not met now, e.g. onlyWifi true while wifiConnected
			// is false.
			for(Feed feed : (List<Feed>) db.getFeeds(false)) {
				if(feed.onlyWifi && !manager.service.wifiConnected ||
						feed.onlyCharging && !manager.service.charging) {
					continue;
				}
				// feeds of kind 2 are queued per entry of their summary map
				if(feed.type == 2) {
					// Each summary key selects one source of the feed, and each active source gets
					// its own limit, so three active sources can queue up to three times limit
					// episodes.
					for(Map.Entry entry : (Set<Map.Entry>) ((Map) db.getGoogleReaderFeedsOf(feed.id)).entrySet()) {
						FeedSummary summary = (FeedSummary) entry.getValue();
						String key = (String) entry.getKey();
						if(!summary.inactive && (!summary.onlyWifi || manager.service.wifiConnected) &&
								(!summary.onlyCharging || manager.service.charging)) {
							manager.enqueueEpisodes(db.queryFeedItems(FeedStore.feedAndSourceAndMp3(feed.id, key),
									"pubdate", true, limit));
						}
					}
					// Keeps the kind 2 feed from being queued a second time by feed id on the next
					// line.
					continue;
				}
				manager.enqueueEpisodes(db.queryFeedItems(FeedStore.feedIdAndMp3Present(feed.id), "pubdate", true, limit));
			}
			manager.cancelNotification();
		}
	}

	/**
	 * Saves the error text as settings and shows an auto-cancelling warning that opens
	 * ExceptionInfo; sharing the scheduleicon id, it replaces any progress notification.
	 */
	private void showDownloadError(String error) {
		scheduler.task.postSetting("LASTEXCEPTIONTITLE", "Download Exception", service.getDatabase());
		scheduler.task.postSetting("LASTEXCEPTIONDESCRIPTION", error, service.getDatabase());
    	Notification notification = new Notification(android.R.drawable.stat_sys_warning, "Download error", System.currentTimeMillis()); 
    	notification.flags |= Notification.FLAG_AUTO_CANCEL; 
    	Intent intent = new Intent(service, ExceptionInfo.class);
    	notification.contentIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	RemoteViews cv = new RemoteViews(service.getPackageName(), R.layout.not_info);
    	cv.setImageViewResource(R.id.icon, android.R.drawable.stat_sys_warning); 
        cv.setTextViewText(R.id.title, "Download error");
    	cv.setTextViewText(R.id.text, error); 	
    	notification.contentView = cv;
        notificationManager.notify(R.id.scheduleicon, notification);     	
	}

	/**
	 * A total under 10 counts as an unknown size: the bar is indeterminate and only the bytes so
	 * far are shown.
	 */
	final void showProgressNotification(String title, long total, long progress) {
		Notification noti = new Notification(R.drawable.not_downloading, title, System.currentTimeMillis()); 
		final Intent notificationIntent = AcastUtils.createStartupIntent(service, DownloadQueueList.class);
		noti.contentIntent = PendingIntent.getActivity(service, 0, notificationIntent,	PendingIntent.FLAG_UPDATE_CURRENT);
		final RemoteViews notView = new RemoteViews(service.getPackageName(), R.layout.not_progress);
		noti.contentView = notView;
		// set the icon in the notification view
		notView.setImageViewResource(R.id.icon, R.drawable.not_downloading);
		// set the text in the notification view
		notView.setTextViewText(R.id.text, title);
		if(total < 10) {
			notView.setTextViewText(R.id.percent, "(" + HttpUtils.formatSize(progress, true) + ")");
			notView.setProgressBar(R.id.progress, 0, 0, true);
		}
		else {
			// The product is computed as a long before the cast, e.g. 500 of 2000 bytes gives 25.
			int prog = (int) (progress*100/total);
			// When progress passes total the value is shrunk, e.g. 250 of 100 gives 250, and
			// 250/1000 gives 0.
			while(prog > 100) {
				prog = prog/1000;
			}
			// The "/total" part is added only while total is still larger than progress.
			notView.setTextViewText(R.id.percent, String.format("(%02d%% " + 
						HttpUtils.formatSize(progress, true, false) +
						(total > progress ? "/"+HttpUtils.formatSize(total, true) : "")+
						")",
					prog));
			int max = 100;
			notView.setProgressBar(R.id.progress, max, prog, false);
		}
		noti.flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(R.id.scheduleicon, noti);
	}

	/**
	 * Skips episodes with no media uri or file, deleted ones, fully downloaded ones (partial ones
	 * are queued again), and video unless autoDownloadVideo is set; the url is escaped first.
	 */
	private void enqueueEpisodes(List episodes) {
		if(episodes != null && episodes.size() > 0) {
			Iterator<Episode> iter = episodes.iterator();
			while(iter.hasNext()) {
				Episode item = iter.next();
				if(item.mediaUri != null && item.mediaFile != null && !item.deleted &&
						// skip downloaded episodes unless only partially downloaded
						(!item.downloaded || item.partial) &&
						// exclude video if option is not set
						(settings.autoDownloadVideo || !HttpUtils.isVideoFile(item.mediaFile, item.mediaType))) {
					enqueue(new DownloadItem(item.title, item.episodeId, HttpUtils.escapeUrl(item.mediaUri),
							item.mediaFile, item.size, item.mediaType, false));
				}
			}
		}
	}

	/**
	 * Handles one queued item and returns true only when items are still waiting. It returns false
	 * for a null queue, a blocking wifi or charging rule, an empty queue, a drained queue, or any
	 * unexpected Throwable.
	 */
	final boolean processNextDownload() {
		String info = "handleMessage download "+"onlyWifiDownload="+settings.onlyWifi;
		ConcurrentLinkedQueue q = queue;
		if(q == null) {
			return false;
		}
		try {
			// While blocked the item stays queued; onWifiStateChange and onChargingStateChange
			// start downloads again.
			if(settings.onlyWifi && !service.wifiConnected ||
					settings.onlyPluggedIn && !service.charging) {
				return false;
			}
			// currentItem holds the polled head during the transfer, so enqueue rejects a
			// duplicate and snapshotQueue still lists it.
			currentItem = (DownloadItem) q.poll();
			final DownloadItem item = currentItem;
			String msg = "Got item from queue: " + item;
			if(item == null) {
				return false;
			}
			long id = item.id;
			try {
				// Without external storage every waiting item is dropped and this id is reported
				// as failed.
				if(!AppUtils.isExternalStorageAvailable()) {
					clearQueue();
					String error = "External storage is not available";
					Logger.error(TAG, error);
					service.notifyDownloadFailed(id, error);
					AppUtils.showLongToastText(service, error);		
					showDownloadError(error);
				}
				else {
					ContentValues v = new ContentValues();
					// Marking the item partial before the transfer means an interrupted download
					// stays partial, so enqueueEpisodes will pick it up again.
					v.put("partial", true);
					service.getDatabase().updateFeedItem(id, v);
					// A total of 1 is under 10, so the first notification has an indeterminate bar
					// until progress arrives.
					showProgressNotification(item.title, 1, 0);

					service.notifyDownloadStarted(id);
					msg = "Downloading file: "+item.title;
					File file = new File(item.path);
					boolean complete = HttpUtils.downloadToFile(id, item.url, file, progressListener, item.size,
							new CredentialsProvider(this, item));
					ContentValues done = new ContentValues();
					done.put("downloaded", true);
					boolean tooSmall = HttpUtils.isSmallFile(item.path);
					// downloaded is set either way; partial stays true if the transfer was
					// incomplete or isSmallFile judges the file too small.
					done.put("partial", !complete || tooSmall);
					done.put("downloadeddate", new Date().getTime());
					service.getDatabase().updateFeedItem(id, done);
					if(complete) {
						// Recomputes the feed's diskusage from its downloaded size; a null or -1
						// feed id skips this.
						Long feeder = service.getDatabase().getFeedItemLong(id, "feed_id");
						if(feeder != null && feeder != -1) {
							ContentValues v2 = new ContentValues();
							v2.put("diskusage", service.getDatabase().getDownloadedSize(feeder));
							service.getDatabase().updateFeedValues(feeder, v2);
						}
	
						// With notifications off the progress notification is removed; with them
						// on it is replaced by one that opens FilterList at this item.
						if(!settings.showNotification) {
							cancelNotification();
						}
						else {
							String txt = "Download complete";
							if(id != -1) {
								String title = service.getDatabase().getFeedItemValue(id, "title");
								if(title != null) {
									txt = title;
								}
							}
							Notification noti = new Notification(R.drawable.not_downloaded, "Download complete", System.currentTimeMillis());
							Intent notificationIntent = AcastUtils.createStartupIntent(service, FilterList.class);
							notificationIntent.putExtra("feeditemid", id);
							PendingIntent i = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							noti.setLatestEventInfo(service, "Download complete", txt, i);
							noti.defaults = Notification.DEFAULT_LIGHTS;
							notificationManager.notify(R.id.scheduleicon, noti);
						}
	
						// queue downloaded audio for playback
						if(settings.autoQueueAudio && HttpUtils.isAudioFile(item.path, item.mimeType)) {
							service.playbackManager.enqueueItemById(Long.valueOf(item.id));
						}
						// make the file visible to the media player
						if(!settings.hideFromMediaPlayer) {
							new MediaScanner(service, item.path, item.mimeType);
						}
					}
					else {
						cancelNotification();
					}
					// Clearing currentItem lets this id be queued again.
					currentItem = null;
					// An emptied queue reports the end of downloads and returns false here;
					// otherwise the result comes from the last line.
					if(q.isEmpty()) {
						service.notifyDownloadsFinished();
						return false;
					}
				}
			}
			catch(ServiceException e) {
				Logger.infoWithThrowable(TAG, "DownloadException: " + e.getMessage(), e);
				// With autoDeleteOldest, the two downloaded episodes with the oldest pubdate are
				// deleted and one retry is used up. Together with the decrement below, each
				// no-space failure costs two retries. Without it the item gets no retries and the
				// whole queue is cleared.
				if(e instanceof NoSpaceLeftException) {
					if(settings.autoDeleteOldest) {
						String whereDownloaded = FeedStore.downloadedSelection();									
						for(Episode oldest : (List<Episode>) service.getDatabase().queryFeedItems(whereDownloaded, "pubdate", false, 2)) {
							Logger.debug(TAG, "Deleting " + oldest.title);
							oldest.deleted = true;
							AcastUtils.deleteItemFile(service.getDatabase(), oldest);
						}
						item.retries--;
					}
					else {
						// this should instantly break the loop and not retry downloads
						item.retries = 0;
						clearQueue();
					}
				}
				else if(e instanceof FetchException) {
					// this should instantly break the loop and not retry downloads
					item.retries = 0;
				}

				msg = "Download failed: " + e.getMessage();
				// Waits one second before retrying or giving up.
				HttpUtils.sleepQuietly(1000);
				// The old value is compared before the decrement: with retries 1 the item goes
				// back to the tail with 0, and the next failure gives up.
				if(item.retries-- <= 0) {
					// Break retry loop								
					clearCurrent();
				
					String error = msg;
					service.notifyDownloadFailed(id, error);								
					AppUtils.showShortToastText(service, error);

					showDownloadError(error);
				} else {
					Logger.debug(TAG, "Re-add current item: " + item.path);
					// re-enqueue
					cancelNotification();
					q.offer(item);
				}
			}
		}
		catch(Throwable t) {
			Logger.errorWithThrowable(TAG, "Throwable (cancelAndRemoveAll): " + t.getMessage(), t);
			String error = "Error: " + t.getMessage();
			Logger.errorWithThrowable(TAG, error, t);
			resetQueue();
			showDownloadError(error);
			service.notifyDownloadFailed(-1, error);
			AppUtils.showLongToastText(service, error);
			return false;
		}
		return !q.isEmpty();
	}

	private void pauseQueue() {
		// Stops enqueue from accepting items until the user adds or moves one; the current item goes
		// back to the tail and is persisted.
		queueDisabled = true;
		// Removes pending start messages so no new step is posted from before the pause.
		scheduler.task.removeMessages(1);		
		if(currentItem != null) {
	        queue.add(currentItem);
	        saveQueue();
		}
		// Release locks
		service.releaseLock(TAG);
	}

	/**
	 * Also removes whatever notification is shown under scheduleicon.
	 */
	private void clearCurrent() {
		if(currentItem != null) {
			currentItem = null;
		}
		cancelNotification();
	}

	final void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(R.id.scheduleicon);
		}
	}

	/**
	 * Leaves currentItem untouched.
	 */
	private void clearQueue() {
		if(queue != null && !queue.isEmpty()) {
			queue.clear();
		}
	}

	/**
	 * Stores the queued ids in order under DOWNLOADLIST; an empty queue stores an empty list.
	 */
	final void saveQueue() {
		// Gone after onDestroy: a late worker message keeps the stored list for the next start.
		if(queue == null) {
			return;
		}
		List downloadQueue;
		if(queue != null && !queue.isEmpty()) {
			// max caps the list at the size read before iterating, since the concurrent queue's
			// iterator can also see items added meanwhile.
			int max = queue.size();
			int i = 0;
			downloadQueue = new ArrayList(max);
			Iterator iter = queue.iterator();
			while (iter.hasNext()) {
				DownloadItem item = (DownloadItem) iter.next();
				if(item != null && i < max) {
					downloadQueue.add(item.id);									
				}
				i++;
			}
		}
		else {
			downloadQueue = new ArrayList();
		}
		// The ids are stored as one comma-joined setting, posted through the scheduler task.
		scheduler.task.postSetting("DOWNLOADLIST", HttpUtils.joinWithComma(downloadQueue), service.getDatabase());
	}

	/**
	 * Starts downloads unless the wifi-only rule is set and wifi is down.
	 */
	@Override
	public final void onWifiStateChange() {
        Logger.debug(TAG, "onWifiStateChange: " + service.wifiConnected);
		if(!settings.onlyWifi || service.wifiConnected) {
			startDownloads();
		}
    }

	/**
	 * Posts message 2 with the limit to the scheduler task instead of scanning on the caller's
	 * thread.
	 */
	public final void sendLatest(int limit) {		
		String msg = "sendDownloadLatest: " + limit;
    	scheduler.task.sendWithData(2, new Integer(limit));		
	}

	/**
	 * Removes the first waiting item with this id; if the id is the current download, it also
	 * clears the current item. It then restarts, saves and reports the change.
	 */
	public final void removeItem(final long id) {
		Iterator tmp = queue.iterator();
		while (tmp.hasNext()) {
			DownloadItem item = (DownloadItem) tmp.next();
			if(item.id == id) {
				tmp.remove();
				break;
			}
		}
		if(currentItem != null && id == currentItem.id) {
			clearCurrent();
		}
        startDownloads();
        saveQueue(); 
        service.notifyDownloadQueueChanged();
	}

	/**
	 * A null key reloads every setting; a missing preference reads as false. Changes to the wifi
	 * or charging rule also run their state handlers, which may start downloads.
	 */
	@Override
	public final void onPreferenceChanged(SharedPreferences sp, String key) {
        String info = "onSharedPreferenceChanged: " + key;
        String feedwifi = service.getString(R.string.ONLYWIFIDOWNLOAD_key);
        if(key == null || feedwifi.equals(key)){
            settings.onlyWifi = sp.getBoolean(feedwifi, false);
            onWifiStateChange();
        }
        
        String toast = service.getString(R.string.SHOWDOWNLOADNOTIFICATION_key);
        if(key == null || toast.equals(key)){
            settings.showNotification = sp.getBoolean(toast, false);
        }
        String autoplay = service.getString(R.string.AUTOQUEUEDOWNLOADEDAUDIO_key);
        if(key == null || autoplay.equals(key)){
            settings.autoQueueAudio = sp.getBoolean(autoplay, false);
        }
        String charge = service.getString(R.string.ONLYPLUGGEDINDOWNLOAD_key);
        if(key == null || charge.equals(key)){
            settings.onlyPluggedIn = sp.getBoolean(charge, false);
            onChargingStateChange();
        }
        String video = service.getString(R.string.AUTODOWNLOADVIDEO_key);
        if(key == null || video.equals(key)){
            settings.autoDownloadVideo = sp.getBoolean(video, false);
        }
        String hidden = service.getString(R.string.HIDECONTENTFROMMEDIAPLAYER_key);
        if(key == null || hidden.equals(key)){
            settings.hideFromMediaPlayer = sp.getBoolean(hidden, false);
        }
        String delete = service.getString(R.string.AUTODELETEOLDEST_key);
        if(key == null || delete.equals(key)){
            settings.autoDeleteOldest = sp.getBoolean(delete, false);
        }
    }

	@Override
	public final void onServiceAttached(MainService service) {
		this.service = service;
		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		scheduler = new UpdateScheduler(this);

		// restore the persisted download queue
		Long[] ids = HttpUtils.parseLongList(this.service.getDatabase().getSettingOrNull("DOWNLOADLIST"));
		// A missing or unparsable list restores nothing; ids with no stored episode are skipped.
		int len = ids != null ? ids.length : 0;
		for(int i = 0; i < len; i++) {
			if(ids[i] != null) {
				Episode item = this.service.getDatabase().getFeedItem(ids[i]);
				if(item != null) {
					enqueue(new DownloadItem(item.title, item.episodeId, item.mediaUri, item.mediaFile, item.size, item.mediaType, false));
				}
			}
		}			        
		// A null key loads every setting. The scheduler must exist first because the wifi and
		// charging handlers call startDownloads.
		onPreferenceChanged(service.prefs, null);
	}

	/**
	 * Escapes the url, queues the item, saves the queue, reports the change and starts downloads.
	 */
	public final void addItem(String feedname, long id, String url, String filename, 
			long duration, String enclosure, boolean partial) {
		// The user's request opens the queue again after a stop request closed it.
		queueDisabled = false;
		enqueue(new DownloadItem(feedname, id, HttpUtils.escapeUrl(url), filename, duration, enclosure, partial));
		saveQueue();
		service.notifyDownloadQueueChanged();
        startDownloads();
	}

	@Override
	public final void onChargingStateChange() {
		Logger.debug(TAG, "onChargingStateChange: "+ service.charging);
		if(!settings.onlyPluggedIn || service.charging) {
			startDownloads();
		}
	}

	/**
	 * The queue is rebuilt from snapshotQueue, which puts the current item first. Because
	 * resetQueue clears currentItem, that item is queued again right after m. An id that is not
	 * waiting leaves the order unchanged.
	 */
	public final void moveToFront(long id) {
		queueDisabled = false;
		DownloadItem m = null;
		Iterator iter = queue.iterator();
		while(iter.hasNext()) {
			m = (DownloadItem) iter.next();
			if(m.id == id) {
				iter.remove();
				break;
			}
			m = null;
		}
		if(m != null) {
			List list = snapshotQueue();
			resetQueue();
			enqueue(m);
			Iterator iter2 = list.iterator();
			while(iter2.hasNext()) {
				enqueue((DownloadItem) iter2.next());
			}
		}
		startDownloads();
		saveQueue(); 
		service.notifyDownloadQueueChanged();
	}

	/**
	 * pauseQueue saves the queue only while an item is downloading; after that the queue is set to
	 * null, so later saveQueue and processNextDownload calls return early.
	 */
	@Override
	public final void onDestroy() {
		pauseQueue();
		if(queue != null && !queue.isEmpty()) {
			queue.clear();
		}
		queue = null;
	}

	/**
	 * Moves the current download or a waiting item to the tail; an unknown id only logs a warning.
	 */
	public final void moveToBack(long id) {
		Logger.warn(TAG, "moveBottom: " + id);
		queueDisabled = false;
		DownloadItem m;
		// the item currently downloading is moved back as well
		if(currentItem != null && currentItem.id == id) {
			m = currentItem;
			clearCurrent();
			enqueue(m);
		}
		else {
			m = null;
			Iterator iter = queue.iterator();
			while(iter.hasNext()) {
				m = (DownloadItem) iter.next();
				if(m.id == id) {
					iter.remove();
					break;
				}
				m = null;
			}
			if(m != null) {
				enqueue(m);
			}
			else {
				Logger.warn(TAG, "moveBottom: Item not found " + id);
			}
		}
		startDownloads();
		saveQueue(); 
		service.notifyDownloadQueueChanged();
	}

	@Override
	public final void onStopRequested() {
		pauseQueue();		
	}

	/**
	 * Nothing is released on low memory.
	 */
	@Override
	public final void onLowMemory() {
	}

	/**
	 * Posts message 1 to the scheduler task; the download step runs there, not on the caller's
	 * thread.
	 */
	public final void startDownloads() {
		scheduler.task.sendMessage(1);
	}

	/**
	 * Drops every item, stores an empty DOWNLOADLIST, reports the change and posts a start, which
	 * finds nothing to do.
	 */
	public final void resetQueue() {
		clearQueue();
		clearCurrent();
		saveQueue();
		service.notifyDownloadQueueChanged();
		startDownloads();
	}

	/**
	 * Returns a new list with the current item first, then the waiting items in queue order; the
	 * items themselves are shared, not copied.
	 */
	public final List snapshotQueue() {
		List list = new ArrayList();
		if(currentItem != null) {
			list.add(currentItem);
		}
		if(queue != null) {
			Iterator iter = queue.iterator();
			while(iter.hasNext()) {
				list.add(iter.next());
			}
		}
		return list;		
	}
}
