/*
 * Plays the current episode of a PlaylistQueue through one AudioPlayer for the main service. A
 * downloaded item loads from its file and a streamed item from its escaped URI. Bookmark position,
 * duration and completion go to the database, and the playing, connecting and error notifications
 * all share one notification id. onServiceAttached must run before anything else, because it
 * creates the player, queue, receivers and PlaybackController that the other methods use;
 * onDestroy tears them down. Many public commands forward to the controller, settings are written
 * through its playerTask, and the MediaPlayer callbacks move on to the next item or stop on error.
 */
package com.welnorex.android.acast.services.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.Alarm;
import com.welnorex.android.acast.activities.AlarmPreference;
import com.welnorex.android.acast.activities.ExceptionInfo;
import com.welnorex.android.acast.activities.FeedItemPlayList;
import com.welnorex.android.acast.activities.Player;
import com.welnorex.android.acast.playlist.PlaylistQueue;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.AudioPlayer;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackService implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MainServiceListener {

	/**
	 * Created in onServiceAttached and released in onDestroy; getSourceId tells playItem which
	 * episode is loaded.
	 */
	AudioPlayer player;
	
	private BroadcastReceiver headsetReceiver;
	
	/**
	 * getCurrent is the item that playItem's callers, createBookmark, scrobble and the streaming
	 * checks act on; savePlaylistState stores whether it is null.
	 */
	PlaylistQueue playlist;
	
	/**
	 * Filled by onPreferenceChanged, with every key loaded at attach time, and read by the
	 * streaming limits, bookmarks, notifications and button mapping.
	 */
	PlayerSettings settings = new PlayerSettings();
	
	private NotificationManager notificationManager;
	
	MainService mainService;
	
	/**
	 * While true, playItem forces autoplay off, so items are only loaded and never started.
	 */
	boolean suppressInit = false;
	
	static final String TAG = PlaybackService.class.getSimpleName();

	boolean paused = false;
    boolean stopped = false;

	/**
	 * Fed the current call state once and registered in onServiceAttached, then unregistered in
	 * onDestroy.
	 */
	private PhoneStateListener phoneStateListener = new CallStateListener(this);

	/**
	 * Created in onServiceAttached before the preference load, since that load can already stop
	 * playback through it.
	 */
	PlaybackController playbackController;

	/**
	 * Notifies Scrobble Droid of the playback state of the current item.
	 */
	void scrobble(int state) {
		if (settings.scrobble) {
			Episode currentItem = playlist.getCurrent();
			if (currentItem == null) {
				Logger.warn(TAG, "scrobble: current item is null. State=" + state);
			} else {
				String logMsg = "scrobble: " + state;
				// Sent only when scrobbling is enabled and a current item exists; artist and album
				// both carry the episode author.
				Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
				intent.putExtra("state", state);
				// States 0 and 1 are reported as playing; any other state is sent with playing
				// false.
				intent.putExtra("playing", state == 0 || state == 1);
				intent.putExtra("artist", currentItem.author);
				intent.putExtra("album", currentItem.author);
				intent.putExtra("track", currentItem.title);
				intent.putExtra("duration", player.getDuration());
				mainService.sendBroadcast(intent);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override public final void onWifiStateChange() {
		Episode currentItem = playlist.getCurrent();
		// Stops only a streamed current item when WiFi is gone and WiFi-only streaming is set;
		// downloaded items keep playing.
		if ((!mainService.wifiConnected) && settings.streamOnlyWifi && currentItem != null  && !currentItem.downloaded) {
			playbackController.stop();
		}
		 
    }
	
	@Override public final void onChargingStateChange () {
		
		Episode currentItem = playlist.getCurrent();
		// Same rule as the WiFi check: a streamed item stops when the device stops charging and
		// plugged-in-only streaming is set.
		if ((!mainService.charging) && settings.onlyPluggedInStream && currentItem != null && !currentItem.downloaded) {
			playbackController.stop();
		}
		
	}

	/**
	 * Saves the error title and text as settings, then posts an auto-cancelling notification whose
	 * tap opens ExceptionInfo.
	 */
	private void showExceptionNotification(String text ) {

		playbackController.playerTask.postSetting("LASTEXCEPTIONTITLE", "Media Exception", mainService.getDatabase());
		playbackController.playerTask.postSetting("LASTEXCEPTIONDESCRIPTION", text, mainService.getDatabase());

		java.lang.CharSequence title = "Exception";
		android.app.Notification notification = new android.app.Notification(
				R.drawable.not_exception, title, System.currentTimeMillis());
		notification.flags = notification.flags | android.app.Notification.FLAG_AUTO_CANCEL;

		// Intent to show the exception details
		android.content.Intent notificationIntent = new android.content.Intent(mainService, ExceptionInfo.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mainService,
				0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(mainService.getPackageName(),
				R.layout.not_info);
		contentView.setImageViewResource(R.id.icon, R.drawable.not_exception);
		contentView.setTextViewText(R.id.title, "Error");
		contentView.setTextViewText(R.id.text, text);

		notification.contentView = contentView;

		// This id is also used by the playing and connecting notifications, so this one replaces
		// whichever is shown, and cancelNotification removes it.
		notificationManager.notify(R.id.wifionlydesc, notification);
	}
	
	/**
	 * Loads item and starts it when autoplay is set, returning true once the item is loaded or
	 * already playing. A null item or a null mediaUri returns false. If the same id is already
	 * playing, it only takes the lock. If the same id is loaded but paused, it is restarted in
	 * place only with autoplay. Any other loaded source is paused, and the item is loaded anew and
	 * seeked to its bookmark.
	 */
	boolean playItem(Episode item, boolean autoplay) {
		if (suppressInit) {
			autoplay = false;
		}

		if (item == null) {
			Logger.info(TAG, "item is null!");
			return false;
		} else {
			String logMsg = "playItem, id=" + item.episodeId;

			long playingId = player.getSourceId();
			if ( (item.episodeId == playingId) && player.isPlaying()) {
				logMsg = ("Already playing id=" + playingId + " title=" + item.title);
				mainService.acquireLock(TAG);
				return true;
			} else if (player.isActive()) {
				if (autoplay && (item.episodeId == playingId)) {
					if (player.isPlaying()) {
						logMsg = ("Already playing " + item.title);
						return true;
					} else {
						logMsg = ("Starting playback of paused item " + item.title);
						mainService.acquireLock(TAG);
						showPlayingNotification(item);
						player.start();
						return true;
					}
				} else {
					if (player.isPlaying()) {
						player.pause();
					}
				}
			}
			if (item.mediaUri == null) {
				logMsg = "item is not playable!";
				Logger.error(TAG, logMsg);
				return false;
			} else {

				// A streamed item is refused when plugged-in-only is set and the device is
				// discharging, or when WiFi-only is set and WiFi is off; the toast appears only
				// for autoplay requests.
				if ((!item.downloaded) && ((settings.onlyPluggedInStream && (!mainService.charging)) || settings.streamOnlyWifi && (!mainService.wifiConnected))) {
					logMsg = "Streaming over non-WiFi or discharging is disabled!";
					Logger.info(TAG, logMsg);
					if (autoplay) {
						AppUtils.showLongToastText(mainService, "Streaming over non-WiFi or discharging is disabled!");
					}
					return false;
				}

				logMsg = "Storing last feed item id=" + item.episodeId + " title=" + item.title;
				// Posted before loading, so the id is stored even when the load below fails.
				playbackController.playerTask.postSetting("LASTFEEDITEMID", item.episodeId + "", mainService.getDatabase());

				if (!item.downloaded) {

					String uri = item.mediaUri;
					uri = HttpUtils.escapeUrl(uri);
					// A stream is loaded only with autoplay; a load-without-play request returns
					// false here and opens no connection.
					if (!autoplay) {
						logMsg = "Last item was stream! Will not initialize: " + uri;
						return false;
					} else {
						logMsg = "Initializing from URI: " + uri;						
					}
					// The notification title is the last path segment of mediaUri, e.g. a URI
					// ending in /ep12.mp3 gives ep12.mp3.
					String title = "";
					if (item != null && item != null && item.mediaUri != null) {
						File file = new File (item.mediaUri);
						title = file.getName();
					}
					CharSequence contentText = mainService.getText(R.string.initializing);
					// item is a stream in this branch, so the connecting icon is the one shown.
					int icon = (!item.downloaded ? R.drawable.not_connecting : R.drawable.not_play);
					android.app.Notification notification = new android.app.Notification(icon, title, System.currentTimeMillis());
					Class intentType = FeedItemPlayList.class;
					// playerType 2 makes the notification open Player; any other value opens
					// FeedItemPlayList.
					if (settings.playerType == 2) {
						intentType = Player.class;
					}
					Intent notificationIntent = AcastUtils.createStartupIntent(mainService, intentType);
					android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(mainService, 0, notificationIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(mainService, contentText, title, contentIntent);
					notification.flags = notification.flags | android.app.Notification.FLAG_ONGOING_EVENT;
					notificationManager.notify(R.id.wifionlydesc, notification);

					// A failed stream load is both shown as a notification and reported to
					// playbackListener before returning false.
					if (!player.loadUri(mainService, uri, item.episodeId)) {
						logMsg = "Could not create media player for: " + uri;
						Logger.warn(TAG, logMsg);
						showExceptionNotification(logMsg);
						playbackListener.onException(logMsg);
						return false;
					}
					try {
						// Warns on API levels below 8; if the SDK string cannot be parsed, the
						// error is logged and loading continues.
						if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
							AppUtils.showLongToast(mainService, R.string.streamingbroken22);
						}
					} catch (Throwable t) {
						Logger.warnWithThrowable(TAG, t.getMessage(), t);
					}
				} else {
					logMsg = "Initializing from file: " + item.mediaFile;
					// The file load passes the stored duration, experimentalPlayer and speed. A
					// failure is shown to the user only for autoplay requests, so a silent restore
					// just returns false.
					if (!player.loadFile(mainService, item.mediaFile, item.episodeId, item.duration, settings.experimentalPlayer, settings.speed)) {
						logMsg = "File corrupt: " + item.mediaFile;
						Logger.error(TAG, logMsg);
						if (autoplay) {
							showExceptionNotification(logMsg);
							playbackListener.onException(logMsg);
						}
						return false;
					}
				}

				// Attached after each successful load, so completion, error, buffering, prepared
				// and seek events for the new source come back to this object.
				player.addErrorListener(this);
				player.addCompletionListener(this);
				player.addBufferingListener(this);
				player.addPreparedListener(this);
				player.addSeekCompleteListener(this);

				logMsg = ("seekTo: " + item.bookmarkPosition);
				// Every fresh load resumes from the stored bookmark; a bookmark of 0 starts at the
				// beginning.
				player.seekTo(item.bookmarkPosition);

				if (autoplay) {
					mainService.acquireLock(TAG);
					showPlayingNotification(item);
					// start is tried only if the player is not already playing; a failed start is
					// logged, but the method still returns true because the item is loaded.
					if (!player.isPlaying() && !player.start()) {
						logMsg = ("Could not start playback!");
						Logger.error(TAG, logMsg);
					}
				}
				// Records after each successful load whether the queue has a current item.
				savePlaylistState();
				return true;
			} 

		} 
		
	}

	/**
	 * Returns a readable name for a playback command code.
	 */
	static String commandName(int command) {
		// Maps command codes to names for log text; unlisted codes such as 10 give UNKNOWN(10).
		return command == 6 ? "NEXT"
				: command == 4 ? "PAUSE"
				: command == 9 ? "PLAYQUEUEDITEM"
				: command == 14 ? "PLAYTOGGLE"
				: command == 13 ? "POLL10SEC"
				: command == 5 ? "PREV"
				: command == 3 ? "RESUME"
				: command == 11 ? "SEEK"
				: command == 12 ? "SETCURRENTPOSITION" : command == 7 ? "STOP" : command == 8 ? "UNLOCK" : "UNKNOWN(" + command + ")";
	}

	/**
	 * Posts the ongoing playing notification: a downloaded item gets the play icon and a stream
	 * gets the over-the-air icon; the tap target follows playerType as in playItem.
	 */
	private void showPlayingNotification(Episode item) {
		String title = "Playing: ?";
		if (item != null) {
			title = item.title;
		}
		CharSequence contentText = mainService.getText(R.string.playing);
		int icon = (item.downloaded ? R.drawable.not_play : R.drawable.not_play_ota);
		android.app.Notification notification = new android.app.Notification(icon, title,
				System.currentTimeMillis());
		Class intentType = FeedItemPlayList.class;
		if (settings.playerType == 2) {
			intentType = Player.class;
		}
		Intent notificationIntent = AcastUtils.createStartupIntent(
				mainService, intentType);
		android.app.PendingIntent contentIntent = android.app.PendingIntent
				.getActivity(mainService, 0, notificationIntent,
						android.app.PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mainService, contentText, title,
				contentIntent);
		notification.flags = notification.flags | android.app.Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(R.id.wifionlydesc, notification);
	}

	/**
	 * Stores a bookmark for the currently playing item
	 * @return true if the item was marked completed, false otherwise
	 * @param force store the bookmark even when not playing or near the start
	 */
	@SuppressWarnings("deprecation")
	final boolean createBookmark(boolean force) {
		boolean ret = false;
		Logger.debug(TAG, "bookmark force=" + force + " mainService=" + mainService);
		try {
			Episode currentItem = playlist.getCurrent();
			if (currentItem == null) {
				Logger.info(TAG, "bookmark: currentItem is null!");
				return false;
			}

			// Without force, a paused or stopped player keeps its old bookmark.
			if (!player.isPlaying() && !force) {
				return false;
			}

			int currPos = player.getCurrentPosition();
			// Positions of 10 or less are stored only when forced, so an item that has just
			// started keeps its earlier bookmark.
			if ((currPos > 10) || force) {

				ContentValues values = new ContentValues();
				int duration = player.getDuration();
				HttpUtils.concat("Storing bookmark: ", currPos, "/", duration, " for: ", currentItem.title);
				// An item within 1000 of its end counts as completed. With duration 60000,
				// position 59500 gives 60500 >= 60000, so the bookmark resets to 0 and completed
				// is set; position 58000 is stored as the bookmark.
				boolean overdue = (currPos+1000 >= duration) ? true : false;
				if (!overdue) {
					currentItem.bookmarkPosition = currPos;
				} else {
					String logMsg = "marking item completed: overdue=" + overdue + " currpos=" + currPos;
					currentItem.bookmarkPosition = 0;
					currentItem.completed = true;
					ret = true;
					values.put("completed", 1);

					// With autoDeleteCompleted, a downloaded file is deleted and the downloaded
					// and partial flags are written back as deleteItemFile left them on the item.
					if (settings.autoDeleteCompleted && (currentItem.downloaded)) {
						AcastUtils.deleteItemFile(null, currentItem);
						values.put("downloaded", (currentItem.downloaded) ? 1 : 0);  
						values.put("partial", (currentItem.partial) ? 1 : 0);
					}

				} 
				// The player's duration overwrites the stored duration on every save.
				currentItem.duration = duration;
				values.put("bookmark", currentItem.bookmarkPosition);
				values.put("duration", currentItem.duration);
				mainService.getDatabase().updateFeedItem(currentItem.episodeId, values);

				return ret;
			} else {
				return false;
			}

		} catch (Throwable t) {
			// A failure is logged and playback stopped without a bookmark, since
			// stopPlayback(true) would call back into this method; ret is returned as set so far.
			Logger.errorWithThrowable(TAG, t.getMessage(), t);
			stopPlayback(false);
			return ret;
		}
	}

	/**
	 * Pauses and resets the player and asks the controller to schedule the lock release; when
	 * bookmark is set, the position is saved first.
	 */
	final void stopPlayback(boolean bookmark) {
		// The bookmark is taken while still playing: createBookmark(false) skips a paused player.
		if (bookmark) {
			createBookmark(false);
		}
		if (player.isPlaying()) {
			player.pause();
		}
		// reset runs even when the player was not playing, so any loaded source is dropped.
		player.reset();
		playbackController.scheduleUnlock();
	}

	/**
	 * Stops with a bookmark before moving the queue, so the saved position goes to the item being
	 * left; returns false when next gives no item.
	 */
	boolean playNext(boolean autoplay) {
		stopPlayback(true);
		Episode item = playlist.next();
		return (item != null) ? playItem(item, autoplay) : false;
	}

	/**
	 * Mirrors playNext, moving backwards through the queue.
	 */
	boolean playPrevious(boolean autoplay) {
		stopPlayback(true);
		Episode item = playlist.previous();
		return (item != null) ? playItem(item, autoplay) : false;
	}

	/**
	 * Plays the newest items of the alarm feeds, or the built-in alarm sound if there are none,
	 * then wakes the screen and shows the alarm activity.
	 */
	void playAlarm() {
		FeedStore db = mainService.getDatabase();
		// ALARMFEEDS holds entries separated by X=X=X, each a feed id optionally followed by ';'
		// and a filter: "12;news" gives the pair (12, "news") and "12" gives (12, null); a
		// non-numeric id throws outside the try.
		String[] alarmFeeds = db.getSetting(mainService.getString(R.string.ALARMFEEDS_key), "").split("X=X=X");
		ArrayList<Pair> feedFilters = new ArrayList<>();
		for (String alarmFeed : alarmFeeds) {
			if (!HttpUtils.isNullOrEmpty(alarmFeed)) {
				String[] parts = alarmFeed.split(";");
				feedFilters.add(new Pair(Long.valueOf(Long.parseLong(parts[0])), parts.length > 1 ? parts[1] : null));
			}
		}
		// Queries at most 3 items of those feeds, ordered by pubdate, and queues them starting at
		// the first with autoplay.
		List items = db.queryFeedItems(FeedStore.selectionForItems(feedFilters), "pubdate", Boolean.valueOf(true), Integer.valueOf(3));
		try {
			if (items.size() > 0) {
				playFromList(0, items, true);
				// The queue is set later on the player thread, so the title comes from the first item.
				Episode currentItem = (Episode) items.get(0);
				AppUtils.showLongToastText(mainService, "Playing " + currentItem.title);
			} else {
				// Fallback: plays the bundled alarm sound three times, polling every 100 until
				// each play ends and waiting 300 between plays, which blocks the calling thread
				// throughout.
				MediaPlayer alarmPlayer = new MediaPlayer();
				AssetFileDescriptor descriptor = mainService.getResources().openRawResourceFd(R.raw.alarm);
				alarmPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());
				descriptor.close();
				alarmPlayer.prepare();
				for (int i = 0; i < 3; i++) {
					alarmPlayer.start();
					while (alarmPlayer.isPlaying()) {
						HttpUtils.sleepQuietly(100L);
					}
					HttpUtils.sleepQuietly(300L);
				}
				alarmPlayer.release();
			}
			// Without a repeat setting the alarm is switched off; otherwise the alarms are
			// rescheduled.
			if (HttpUtils.isNullOrEmpty(db.getSettingOrNull(mainService.getString(R.string.ALARMREPEAT_key)))) {
				playbackController.playerTask.postSetting(mainService.getString(R.string.ALARMON_key), Boolean.valueOf(false), db);
			} else {
				Logger.debug(TAG, "schedule any repeating alarm");
				AlarmPreference.updateAlarms(mainService, db, false);
			}
		} catch (Exception t) {
			Logger.errorWithThrowable(TAG, t.getMessage(), t);
		}
		((PowerManager) mainService.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG).acquire(5000L);
		Intent intent = AcastUtils.createStartupIntent(mainService, Alarm.class);
		intent.setFlags(268697600);
		mainService.startActivity(intent);
	}

	/**
	 * Broadcasts the current item's title and author, both null with no current item, together
	 * with the player's playing state.
	 */
	void broadcastPlayingState() {
		Intent intent = new Intent("com.welnorex.acast.intent.ACTION_PLAYING");
		Episode currentItem = playlist.getCurrent();
		String title = (currentItem != null && currentItem.title != null) ? currentItem.title : null;
		String author = (currentItem != null && currentItem.author != null) ? currentItem.author : null;
		intent.putExtra("title", title);
		intent.putExtra("author", author);
		intent.putExtra("playing", player.isPlaying());
		mainService.sendBroadcast(intent);
	}

	@Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
		String logMsg = "onBufferingUpdate: percent=" + percent;
    }

	MediaCallback playbackListener = new MediaCallbackImpl(this);

    /**
     * When a track ends, a forced bookmark decides what happens next. If the item counts as
     * completed, being within 1000 of its end, the queue moves on; otherwise the track is
     * restarted from the position just saved.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

		String logMsg = "onCompletion mp=" + (mp != null);
		
		boolean deleteItem = this.createBookmark(true);

		if (deleteItem) {
			playbackListener.onStopped();

			try {
				// playItem returns false for a null item, so the end of the queue leads to the
				// repeat branch; without playlistRepeat, or if the first item fails, the
				// notification is cancelled and the listener told the queue finished.
				Episode item = playlist.next();

				boolean played = playItem(item, true);
				if (played) {
					playbackListener.onTrackChanged();
				} else {
					boolean completed = true;
					if (settings.playlistRepeat) {
						item = playlist.first();
						played = playItem(item, true);
						if (played) {
							playbackListener.onTrackChanged();
							completed = false;
						}
					} 
					
					if (completed) {
						cancelNotification();
						playbackListener.onFinished();
						savePlaylistState();
					}
				}
			} catch (Exception t) {
				Logger.errorWithThrowable(TAG, t.getMessage(), t);
			}
		} else {
			
			// An early completion, e.g. a stream ending at 30000 of 60000, was already bookmarked
			// by the forced call above; stopPlayback resets the player and the controller resumes
			// from that bookmark.
			int currPos = player.getCurrentPosition();
			int duration = player.getDuration();
			Logger.warn(TAG, "not completed restarting track! currPos=" + currPos + " dur=" + duration);
			this.stopPlayback(true);
			this.playbackController.resume();

		}
		
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		Episode currentItem = playlist.getCurrent();
		Logger.warn(TAG, "onMediaError " + what + " " + extra + " mp3uri=" + ((currentItem != null) ? currentItem.mediaUri : "curr item is null"));
		
		this.stopPlayback(false);
	   return false;
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
     
    	String logMsg = "onInfo: what=" + what + " extra=" + extra;
    	return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
    }
    
    @Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	/**
	 * Returns -1 when the queue has no current item.
	 */
	public final long getCurrentItemId() {
		Episode e = playlist.getCurrent();
		return (e != null) ? e.episodeId : -1;
	}

	/**
	 * Returns false when there is no current item.
	 */
	public final boolean isStreaming() {
		
		Episode currentItem = playlist.getCurrent();
		return (currentItem != null) ? !currentItem.downloaded : false;			
	}

	/**
	 * Does nothing before onServiceAttached has set the manager; otherwise it removes whichever
	 * notification holds the shared id.
	 */
	final void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(R.id.wifionlydesc);
		}
	}

	public final void pause() {		
		playbackController.pause();
	}

	public final void togglePlayback() {
	   playbackController.toggle();
	}
	
	public final void enqueueItemById(Long id) {
		
		FeedStore db = mainService.getDatabase();
		// The database read runs on the calling thread; only the queue decision runs on the
		// worker.
		final Episode item = db.getFeedItem(id.longValue());
		// An empty queue starts a new queue at this item without saving it. Otherwise the item is
		// enqueued and the current item is unchanged. Decided on the player's worker, after a new
		// queue still waiting there, so an item that comes just after another is not put in its place.
		playbackController.playerTask.post(new Runnable() {
			@Override
			public void run() {
				boolean startPlaying = (playlist.isEmpty());
				if (startPlaying) {
				    new InitItemTask(playbackController, Arrays.asList(new Episode[] {item}), 0, false).run();
				} else {
					playlist.enqueue(item);
				}	
				
				savePlaylistState();
				mainService.notifyPlaylistChanged();
			}
		});
	}

	/**
	 * Reloads the setting named by key, or every setting when key is null, as onServiceAttached
	 * does at start.
	 */
	@Override public final void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		          
		String logMsg = "onSharedPreferenceChanged: key=" + key;
		
		String prefKey = mainService.getString(R.string.ONLYWIFISTREAM_key);;
		if (  (key == null) || (prefKey.equals(key))) {
			// Re-checked at once, so a streamed item stops if the new WiFi limit forbids it.
			settings.streamOnlyWifi = sharedPreferences.getBoolean(prefKey, false);
			onWifiStateChange();
		}

		prefKey = mainService.getString(R.string.AUTODELETECOMPLETED_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.autoDeleteCompleted = sharedPreferences.getBoolean(prefKey, false);			
		}

		prefKey = mainService.getString(R.string.RESUMEAFTERCALL_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.resumeAfterCall = sharedPreferences.getBoolean(prefKey, false);			
		}

		prefKey = mainService.getString(R.string.PLAYLISTREPEAT_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.playlistRepeat = sharedPreferences.getBoolean(prefKey, false);			
		}

		prefKey = mainService.getString(R.string.ONLYPLUGGEDINSTREAM_key);
		if (  (key == null) || (prefKey.equals(key))) {
			// Re-checked at once, so a streamed item stops if the device is no longer charging.
			settings.onlyPluggedInStream = sharedPreferences.getBoolean(prefKey, false);
			onChargingStateChange();
		}		

		prefKey = mainService.getString(R.string.SCROBBLE_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.scrobble = sharedPreferences.getBoolean(prefKey, false);			
		}
		
		prefKey = mainService.getString(R.string.SEEKTIME_key);
		if (  (key == null) || (prefKey.equals(key))) {
			// Seek steps are stored as strings with a default of 30000; a non-numeric value throws
			// NumberFormatException.
			settings.seekTime = Integer.parseInt(sharedPreferences.getString(prefKey,"30000"));			
		}
		
		prefKey = mainService.getString(R.string.SEEKTIMEREW_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.seekTimeRewind = Integer.parseInt(sharedPreferences.getString(prefKey,"30000"));			
		}
		
		prefKey = mainService.getString(R.string.BTSWAPFFRW_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.btSwapFfRw = sharedPreferences.getBoolean(prefKey, false);			
		}
		
		prefKey = mainService.getString(R.string.PAUSEREMOVEHEADSET_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.pauseOnHeadsetRemove = sharedPreferences.getBoolean(prefKey, false);			
		}
		
		prefKey = mainService.getString(R.string.PLAYERTYPE_key);
		if (  (key == null) || (prefKey.equals(key))) {
			// playerType chooses which activity the notifications open; 2 selects Player.
			settings.playerType = Integer.parseInt(sharedPreferences.getString(prefKey, "0"));
		}
		
		prefKey = mainService.getString(R.string.RESUMEWITHMEDIABUTTON_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.resumeWithMediaButton = sharedPreferences.getBoolean(prefKey, false);
		}
		
		prefKey = mainService.getString(R.string.EXPERIMENTALPLAYER_key);
		if (  (key == null) || (prefKey.equals(key))) {
			settings.experimentalPlayer = sharedPreferences.getBoolean(prefKey, false);
			// Only a change of this single key restarts the current item without autoplay, so the
			// new player mode takes effect; the full load at attach time leaves loading to
			// onServiceAttached.
			if (key != null) {
				this.playbackController.stop();
				this.playbackController.playCurrentItem(false);			
			}
		}
		
		prefKey = mainService.getString(R.string.SPEED_key);
		if (  (key == null) || (prefKey.equals(key))) {
			// The stored speed is in tenths: 10 gives 1.0 and 15 gives 1.5.
			int tmpSpeed = sharedPreferences.getInt(prefKey, 10);
			settings.speed = (float)tmpSpeed/10f;
			if (key != null) {
				this.playbackController.stop();
				this.playbackController.playCurrentItem(false);			
			}
		}
		
	}

	/**
	 * Unlike enqueueItemById, this decides on the calling thread: an empty queue is replaced
	 * through the controller without autoplay; otherwise the item is enqueued.
	 */
	public final void enqueueItem(Episode item) {
	    if (playlist.isEmpty()) {
		    playFromList(0, Arrays.asList(new Episode[] {item}), false);
	    } else {
			playlist.enqueue(item);
	    }	
		
		savePlaylistState();
		mainService.notifyPlaylistChanged();
	}

	/**
	 * Stops with a bookmark before changing the queue; if items remain, the first one is loaded
	 * without playing.
	 */
	public final void removeItems(List<Integer> indexes) {
		
		stopPlayback(true);
    	
		for (Integer index : indexes) {
			playlist.removeItem(index.intValue());
		}
		
		if (!playlist.isEmpty()) {
			playAt(0, false);
		}

		savePlaylistState();
		mainService.notifyPlaylistChanged();
	}

	  /**
	   * Stores true under PLAYLISTCOMPLETE when the queue has no current item; commit writes
	   * synchronously.
	   */
	  final void savePlaylistState() {
	        boolean complete = ((playlist.getCurrent() == null));
	        String logMsg = "storing playlist complete=" + complete;
	        String key = mainService.getString(R.string.PLAYLISTCOMPLETE_key);
	        SharedPreferences.Editor ed = mainService.prefs.edit();
	        ed.putBoolean(key, complete);
	        ed.commit();
	  }

	public final void startAlarm() {
		playbackController.playAlarm();
	}

	@Override
	public final void onServiceAttached(MainService mainService) {
		this.mainService = mainService;
		// The lock taken here is paired with the scheduleUnlock call at the end of setup.
		mainService.acquireLock(TAG);
		
		player = new AudioPlayer();
		
		notificationManager = (NotificationManager) mainService.getSystemService(Context.NOTIFICATION_SERVICE);

        playlist = new PlaylistQueue(mainService.getDatabase());
        savePlaylistState();

		headsetReceiver = new CallAndHeadsetReceiver(this);
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		mainService.registerReceiver(headsetReceiver, receiverFilter);

		// The controller must exist before the reload, because the reload can call
		// onWifiStateChange or onChargingStateChange, which stop through it.
		playbackController = new PlaybackController(this);
		
		 onPreferenceChanged(mainService.prefs, null);

		TelephonyManager telephonyManager = ((TelephonyManager)mainService.getSystemService(Context.TELEPHONY_SERVICE));
        // Feeds the present call state once before listening, so a call already in progress at
        // start is seen.
        phoneStateListener.onCallStateChanged(telephonyManager.getCallState(), null);
		telephonyManager.listen(phoneStateListener,
		  		PhoneStateListener.LISTEN_CALL_STATE);
        
        // Loads the current item without starting playback.
        playbackController.playCurrentItem(false);	
        
        if (settings.resumeWithMediaButton) {
            AcastUtils.getAcastApplication(mainService).mediaButtonReceiver.registerButtonReceiver();
        }
        
		playbackController.scheduleUnlock();
	}

	public final void playAt(int position, boolean autoplay) {
		playbackController.playQueueItem(position, autoplay);
	}	

	/**
	 * Replacing the queue goes through the controller's setQueue; startPos indexes playlistParam.
	 */
	public final void playFromList(int startPos, final List<Episode> playlistParam, boolean autoplay) {
		
		playbackController.setQueue(startPos, playlistParam, autoplay);

    }

    public final void setPlaylist(List<Episode> feedItemIds) {
        playFromList(0, feedItemIds, false);
    }

	@Override
	public final void onStopRequested() {
		
		stopPlayback(true);
		
	}

	public final void fastForward(boolean btCommand) {
		// With btSwapFfRw set, a Bluetooth fast-forward plays the next item instead of seeking.
		if (btCommand && (settings.btSwapFfRw)) {
			playbackController.next();
		} else {
			playbackController.seekBy(settings.seekTime);		
		}
	}

	/**
	 * Saves the position only while playing, forced, so it is stored even near the start.
	 */
	@Override public final void onLowMemory() {
		 if (player.isPlaying()) {
		    createBookmark(true);
		 }      
	}

	public final void setPosition(final int pos) {
		// pos is an absolute position, unlike the offsets of the seeks.
		playbackController.setPosition(pos );
	
	}

	public final void nextTrack(boolean btCommand) {
		if (btCommand && (settings.btSwapFfRw) ) {
			// With btSwapFfRw set, this seeks forward by seekTime. Otherwise it plays the next item.
			playbackController.seekBy((settings.seekTime));
		} else {
			playbackController.next();
		}		
	}
	
	public final void refreshItem(int pos) {
		playbackController.refreshItem( pos);
	}

	public final List<Long> getPlaylistIds() {
	    return (playlist.getIds());
	}
	
	public final void appendItems(List<Episode> items) {

		boolean empty = playlist.isEmpty();
		if (empty) {
			playFromList(0, items, false);
		} else {
			playlist.enqueueAll(items);
		}		

		savePlaylistState();
		mainService.notifyPlaylistChanged();	
	}

	/**
	 * With an empty queue the item becomes the whole queue and plays; otherwise it is added at the
	 * end and played at once at its new last index.
	 */
	public final void appendAndPlay(final Episode item) {
		boolean startPlaying = false;
        startPlaying = (playlist.isEmpty());
		if (startPlaying) {
		    playFromList(0, Arrays.asList(new Episode[]{item}), true);
		} else {				
			playlist.enqueueLast(item);
			int pos =  playlist.getLastIndex();
			playbackController.playQueueItem(pos, true);
		}
		
		savePlaylistState();
		mainService.notifyPlaylistChanged();
	}

	/**
	 * Bookmarks and stops before clearing, so the item being left keeps its position.
	 */
	public final void clearPlaylist() {
		stopPlayback(true);
	    playlist.clear();
		savePlaylistState();
		mainService.notifyPlaylistChanged();
	}

	public final int getPosition() {
		return player.getCurrentPosition();
	}

	public final int getDuration() {
		return (player.getDuration());
	}
	
	public final void postClearPlaylist() {
		// This clears the playlist on the controller's thread.
		playbackController.clearPlaylist();
	}

    public final void stop() {
		playbackController.stop();
	}

	public final boolean isPlaying() {
		return player.isPlaying();
	}

    public final void resumePlayback() {		
		playbackController.resume();
    }

	public final void previousTrack(boolean btCommand) {
		if (btCommand && (settings.btSwapFfRw) ) {
			// With btSwapFfRw set, this seeks back by seekTimeRewind. Otherwise it plays the previous item.
			playbackController.seekBy(-(settings.seekTimeRewind));
		} else {
			playbackController.previous();
		}		
		
	}

	public final void rewind(boolean btCommand) {
		if (btCommand && (settings.btSwapFfRw) ) {
			// With btSwapFfRw set, this plays the previous item. Otherwise it seeks back by seekTimeRewind.
			playbackController.previous();
		} else {
			playbackController.seekBy(-(settings.seekTimeRewind));
		}		
	}

    @Override
    public final void onDestroy() {
		if (!settings.resumeWithMediaButton) {
		    AcastUtils.getAcastApplication(mainService).mediaButtonReceiver.unregisterButtonReceiver();
		}
       
		// Must run before release, because it reads, pauses and resets the player.
		stopPlayback(true);
		player.release();
		cancelNotification();
		
		TelephonyManager telephonyManager = ((TelephonyManager)mainService.getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(phoneStateListener, 0);
		mainService.unregisterReceiver(headsetReceiver);
		playbackController.terminate();
		
    }

}
