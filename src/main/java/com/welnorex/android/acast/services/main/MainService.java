/*
 * Runs the app's background service, which takes commands as Intents carrying an integer "op" and
 * an optional "param1" and forwards them to one of three components: downloads, playback or feed
 * updates. Static helpers build those Intents or PendingIntents, and onStart decodes them in one
 * if-else chain, so each op number must match between the two sides. Weakly held listeners receive
 * notifications through filter objects that may also remove them. Named locks keep the service
 * started and hold wake and Wi-Fi locks while any is held. Preferences decide whether battery and
 * connectivity receivers are registered.
 */
package com.welnorex.android.acast.services.main;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.WifiUtils;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MainService extends Service {
	static final String TAG = MainService.class.getSimpleName();
	// Component controllers
	public PlaybackService playbackManager;
	public DownloadManager downloadManager;
	public UpdateNotifier updateNotifier;

	/**
	 * Holds WeakReference wrappers around ServiceListener objects, so a listener with no other
	 * strong reference can be collected and is then pruned during the next scan.
	 */
	private final List weakListeners = new ArrayList();
	/**
	 * Counts onBind minus onUnbind calls; onRebind does not change it, so the count appears only
	 * in toString.
	 */
	private int binderCount = 0;
	/**
	 * Written by onWifiStateChange before components are told, so they read the new value when
	 * called.
	 */
	protected boolean wifiConnected = false;
	protected boolean charging = false;
	/**
	 * Filled in onCreate in the order downloadManager, playbackManager, updateNotifier. Every
	 * broadcast to components follows this order.
	 */
	List components = new ArrayList();

	/**
	 * active and enabled record whether any charging-only or Wi-Fi-only preference is on; pending
	 * and ready record whether the battery and connectivity receivers are currently registered.
	 */
	PlaybackFlags state = new PlaybackFlags();

	public ACastApplication app;
	public SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(
			this);
	private FeedStore database;

	private final IBinder binder = new ServiceBinder(this);
	private final BroadcastReceiver batteryReceiver = new ChargingReceiver(this);
	private final BroadcastReceiver connectivityReceiver = new NetworkStateReceiver(
			this);

	/**
	 * Names of callers that hold the service running; the shift from empty to non-empty and back
	 * drives the wake and Wi-Fi locks.
	 */
	private List locks = new ArrayList();
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	public final static void playAlarm(Context context) {
		startOp(context, 3);
	}

	public final static void setPosition(Context context, int value) {
		sendIntOp(context, 48, value);
	}

	/**
	 * Every helper below targets this service explicitly and uses the key "op" for the opcode,
	 * which onStart reads with a default of -1, so an Intent without it lands in the warning
	 * branch.
	 */
	private final static void startOp(Context context, int opcode) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("op", opcode);
		context.startService(intent);
	}

	private final static void sendIntOp(Context context, int opcode, int param) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("op", opcode);
		intent.putExtra("param1", param);
		context.startService(intent);
	}

	/**
	 * The extra is stored as a long, and onStart reads these ops with getLongExtra; an int extra
	 * under the same key would be ignored and the default returned.
	 */
	private final static void sendLongOp(Context context, int opcode, long param) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("op", opcode);
		intent.putExtra("param1", param);
		context.startService(intent);
	}

	private final static void sendSerializableOp(Context context, int opcode,
			Serializable param) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("op", opcode);
		intent.putExtra("param1", param);
		context.startService(intent);
	}

	private final static void sendBooleanOp(Context context, int opcode,
			boolean param) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("op", opcode);
		intent.putExtra("param1", param);
		context.startService(intent);
	}

	/**
	 * Op 22 reaches downloadManager.removeItem; onStart falls back to id 0 when the extra is
	 * absent.
	 */
	public final static void cancelDownload(Context context, long id) {
		sendLongOp(context, 22, id);
	}

	public final static void playEpisode(Context context, Episode value) {
		sendSerializableOp(context, 55, value);
	}

	/**
	 * The List is cast to Serializable and put into the Intent, so the caller must pass a list
	 * implementation that is serializable, or the cast fails.
	 */
	public final static void appendEpisodes(Context context, List value) {
		sendSerializableOp(context, 53, (Serializable) value);
	}

	public final static void fastForward(Context context, boolean param) {
		sendBooleanOp(context, 42, param);
	}

	public final static void requestStop(Context context) {
		startOp(context, 2);
	}

	public final static void playAt(Context context, int value) {
		sendIntOp(context, 49, value);
	}

	public final static void moveDownloadToTop(Context context, long id) {
		sendLongOp(context, 23, id);
	}

	public final static void enqueueEpisode(Context context, Episode value) {
		sendSerializableOp(context, 50, value);
	}

	public final static void setPlaylist(Context context, List feeds) {
		sendSerializableOp(context, 54, (Serializable) feeds);
	}

	public final static void rewind(Context context, boolean param) {
		sendBooleanOp(context, 43, param);
	}

	public final static void sendFeedsUpdated(Context context) {
		startOp(context, 5);
	}

	public final static void refreshPlaylistItem(Context context, int num) {
		sendIntOp(context, 57, num);
	}

	public final static void moveDownloadToBottom(Context context, long id) {
		sendLongOp(context, 24, id);
	}

	public final static void removePlaylistItems(Context context, List ids) {
		sendSerializableOp(context, 52, (Serializable) ids);
	}

	public final static void nextTrack(Context context, boolean param) {
		sendBooleanOp(context, 44, param);
	}

	public final static void pause(Context context) {
		startOp(context, 40);
	}

	/**
	 * For example updateFeed(context, 7) sends op 31 with param1 7L, and onStart calls
	 * updateNotifier.updateFeed(7).
	 */
	public final static void updateFeed(Context context, long feedId) {
		sendLongOp(context, 31, feedId);
	}

	public final static void previousTrack(Context context, boolean param) {
		sendBooleanOp(context, 45, param);
	}

	/**
	 * Builds a pending intent that marks the given item as completed.
	 * 
	 * @param context
	 *            application context
	 * @param id
	 *            item id
	 * @return the pending intent
	 */
	public final static PendingIntent pendingMarkCompleted(Context context, long id) {
		Intent intent = new Intent(context, MainService.class);
		// Setting the type to the op number keeps PendingIntents of different ops distinct,
		// because PendingIntent identity compares type but not extras; with the shared request
		// code 0 and FLAG_UPDATE_CURRENT they would otherwise replace each other's extras.
		intent.setType("4");
		intent.putExtra("op", 4);
		intent.putExtra("param1", id);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public final static void resume(Context context) {
		startOp(context, 46);
	}

	public final static void updateAllFeeds(Context context, boolean param) {
		sendBooleanOp(context, 30, param);
	}

	public final static PendingIntent pendingTogglePlayback(Context context) {
		Intent intent = new Intent(context, MainService.class);
		intent.setType("41");
		intent.putExtra("op", 41);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public final static void togglePlayback(Context context) {
		startOp(context, 41);
	}

	/**
	 * A null key recomputes both groups, as onCreate does; a non-null key touches only the group
	 * it belongs to. Each group registers its receiver when any of its three preferences is true,
	 * and this method performs no unregistering.
	 */
	void applyPreferenceChange(String key) {
		final String onlyCharging = getString(R.string.ONLYPLUGGEDINDOWNLOAD_key);
		final String onlyChargingStream = getString(R.string.ONLYPLUGGEDINSTREAM_key);
		final String onlyChargingUpdate = getString(R.string.ONLYPLUGGEDINUPDATE_key);
		if (key == null || key.equals(onlyCharging) || key.equals(onlyChargingStream)
				|| key.equals(onlyChargingUpdate)) {
			boolean download = prefs.getBoolean(onlyCharging, false);
			boolean stream = prefs.getBoolean(onlyChargingStream, false);
			boolean update = prefs.getBoolean(onlyChargingUpdate, false);
			// Non-short-circuit OR, so all three values are read; the result is true if any one is
			// set.
			state.active = download | stream | update;
			if (state.active)
				registerBatteryReceiver();
		}
		final String onlyWifi = getString(R.string.ONLYWIFIDOWNLOAD_key);
		final String onlyWifiStream = getString(R.string.ONLYWIFISTREAM_key);
		final String onlyWifiUpdate = getString(R.string.ONLYWIFIUPDATE_key);
		if (key == null || key.equals(onlyWifi) || key.equals(onlyWifiStream)
				|| key.equals(onlyWifiUpdate)) {
			boolean download = prefs.getBoolean(onlyWifi, false);
			boolean stream = prefs.getBoolean(onlyWifiStream, false);
			boolean update = prefs.getBoolean(onlyWifiUpdate, false);
			state.enabled = download | stream | update;
			if (state.enabled)
				registerConnectivityReceiver();
		}
	}

	public final static void stopPlayback(Context context) {
		startOp(context, 47);
	}

	public final static void clearPlaylist(Context context) {
		startOp(context, 51);
	}

	public final static void startDownloads(Context context) {
		startOp(context, 20);
	}

	/**
	 * Sends the int 1 as param1, which onStart reads with getIntExtra and passes to
	 * downloadManager.sendLatest.
	 */
	public final static void downloadLatest(Context context) {
		sendIntOp(context, 21, 1);
	}

	public final static void cancelAllDownloads(Context context) {
		startOp(context, 25);
	}

	public final static PendingIntent pendingFastForward(Context context) {
		Intent intent = new Intent(context, MainService.class);
		intent.setType("42");
		intent.putExtra("op", 42);
		// The PendingIntent variants always pass false for the boolean param1, while the direct
		// calls let the caller choose.
		intent.putExtra("param1", false);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public final static PendingIntent pendingRewind(Context context) {
		Intent intent = new Intent(context, MainService.class);
		intent.setType("43");
		intent.putExtra("op", 43);
		intent.putExtra("param1", false);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public final static PendingIntent pendingNextTrack(Context context) {
		Intent intent = new Intent(context, MainService.class);
		intent.setType("44");
		intent.putExtra("op", 44);
		intent.putExtra("param1", false);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Components are told in list order before stopSelf is requested.
	 */
	private void stopAll() {
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			MainServiceListener listener = (MainServiceListener) iter.next();
			listener.onStopRequested();
		}
		stopSelf();
	}

	public final static PendingIntent pendingPreviousTrack(Context context) {
		Intent intent = new Intent(context, MainService.class);
		intent.setType("45");
		intent.putExtra("op", 45);
		intent.putExtra("param1", false);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * state.ready guards against registering the same receiver twice; synchronized so concurrent
	 * preference changes cannot both pass the check.
	 */
	private synchronized void registerConnectivityReceiver() {
		if (!state.ready) {
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, filter);
			state.ready = true;
		}
	}

	private synchronized void registerBatteryReceiver() {
		if (!state.pending) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, filter);
			state.pending = true;
		}
	}

	/**
	 * Package-visible and idempotent: calling it when not registered does nothing, which lets
	 * onDestroy call it unconditionally.
	 */
	final synchronized void unregisterConnectivityReceiver() {
		if (state.ready) {
			unregisterReceiver(connectivityReceiver);
			state.ready = false;
		}
	}

	final synchronized void unregisterBatteryReceiver() {
		if (state.pending) {
			unregisterReceiver(batteryReceiver);
			state.pending = false;
		}
	}

	/**
	 * Each notify method wraps its payload in a filter object and hands it to
	 * removeListenersMatching, which passes every live listener to that filter.
	 */
	public final void notifyFeedsUpdated() {
		removeListenersMatching(new NotifyFeedsUpdated(this));
	}

	public final void updateFeeds(int num, List feeds, boolean play) {
		playbackManager.playFromList(num, feeds, play);
	}

	public final void notifyFeedAdded(long id) {
		removeListenersMatching(new NotifyFeedAdded(this, id));
	}

	public final void notifyDownloadFailed(long id, String error) {
		removeListenersMatching(new NotifyDownloadFailed(this, id, error));
	}

	public final void notifyPlayingChanged(long id, String title, boolean playing) {
		removeListenersMatching(new NotifyPlayingChanged(this, id, title, playing));
	}

	/**
	 * Null and duplicates by equals are ignored; containsListener also prunes cleared references
	 * while it searches.
	 */
	public final void addListener(ServiceListener listener) {
		if (listener != null && !containsListener(listener))
			weakListeners.add(new WeakReference(listener));
	}

	public final void notifyFeedUpdated(String title) {
		removeListenersMatching(new NotifyFeedUpdated(this, title));
	}

	public final void addDownload(String title, long id, String url, String path, long size, String mimeType,
			boolean partial) {
		downloadManager.addItem(title, id, url, path, size, mimeType, partial);
	}

	public final void exportFeeds(String title, File file) {
		updateNotifier.exportFeeds(title, file);
	}

	public final void notifyFeedFailed(String url, String reason) {
		removeListenersMatching(new NotifyFeedFailed(this, url, reason));

	}

	public final void addPodcast(String url, String login, String password) {
		updateNotifier.addPodcast(url, login, password);
	}

	public final void addFeeds(List feedUrls) {
		updateNotifier.addFeedsAndBackup(feedUrls);
	}

	public final void notifyDownloadQueueChanged() {
		removeListenersMatching(new NotifyDownloadQueueChanged(this));
	}

	public final void notifyDownloadStarted(long id) {
		removeListenersMatching(new NotifyDownloadStarted(this, id));
	}

	/**
	 * Matching uses MatchItemVisitor built from this listener; all entries for which its apply
	 * returns true are dropped.
	 */
	public final void removeListener(ServiceListener listener) {
		if (listener != null) {
			removeListenersMatching(new MatchItemVisitor(this, listener));
		}
	}

	public final void notifyPlayerError(String message) {
		removeListenersMatching(new NotifyPlayerError(this, message));
	}

	public final void addGoogleReaderFeed(String readerId, String token) {
		updateNotifier.addGoogleReaderFeed(readerId, token);
	}

	public final void addFeed(String url, String username, String password) {
		updateNotifier.addFeedAndBackup(url, username, password);
	}

	public final void notifyDownloadsFinished() {
		removeListenersMatching(new NotifyDownloadsFinished(this));
	}

	public final void notifyPlaylistFinished() {
		removeListenersMatching(new NotifyPlaylistFinished(this));
	}

	/**
	 * A name already held is logged and not added again, so each name counts once. Only the step
	 * from zero names to one acquires the wake and Wi-Fi locks and calls startService, so the
	 * service keeps running after clients unbind. Example: acquireLock("a") starts everything, a
	 * later acquireLock("b") only records the name.
	 */
	public synchronized final void acquireLock(String lock) {
		int size = locks.size();
		if (hasLock(lock)) {
			Logger.warn(TAG, "acquireLock; already has lock: " + lock);
		} else {
			locks.add(lock);
		}
		// size holds the count before the add, so this is true only when the list was empty and
		// now holds the name.
		if (locks.size() > 0 && size == 0) {
			String message = "acquireLock; startingService and wake locks: " + lock;
			if (!wakeLock.isHeld())
				wakeLock.acquire();
			if (!wifiLock.isHeld())
				wifiLock.acquire();
			ComponentName name = this.startService(new Intent(this, MainService.class));
			if (name == null)
				Logger.warn(TAG, "Could not start service");
		}
	}

	/**
	 * A name not held is only logged. Only the step from one name to zero calls stopSelf and
	 * releases the held locks; with "a" and "b" held, releasing "a" leaves everything running.
	 */
	public final synchronized void releaseLock(String lock) {
		int size = locks.size();
		if (!hasLock(lock)) {
			Logger.warn(TAG, "releaseLock; missing lock: " + lock);
		} else {
			locks.remove(lock);
		}
		if (locks.size() <= 0 && size > 0) {
			String message = "releaseLock; stopSelf and release wake locks: " + lock;
			this.stopSelf();
			if (wakeLock.isHeld())
				wakeLock.release();
			if (wifiLock.isHeld())
				wifiLock.release();
		}
	}

	public final void notifyPlaylistChanged() {
		removeListenersMatching(new NotifyPlaylistChanged(this));
	}

	public final synchronized boolean hasLock(String lock) {
		return locks.contains(lock);
	}

	/**
	 * Removes null references and cleared referents as a side effect; an exception on one entry is
	 * logged and the scan continues with the next.
	 */
	private boolean containsListener(ServiceListener listener) {
		for (Iterator iter = weakListeners.iterator(); iter.hasNext();) {
			try {
				WeakReference ref = (WeakReference) iter.next();
				if (ref == null) {
					iter.remove();
					continue;
				}
				ServiceListener item = (ServiceListener) ref.get();
				if (item == null) {
					iter.remove();
					continue;
				}
				if (listener.equals(item)) {
					return true;
				}
			} catch (Exception e) {
				Logger.warnWithThrowable(TAG, e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * Each live listener is passed to filter.apply; a true result removes it through the iterator,
	 * which avoids ConcurrentModificationException. Errors inside one listener are logged and do
	 * not stop delivery to the rest.
	 */
	private void removeListenersMatching(ItemFilter filter) {
		for (Iterator iter = weakListeners.iterator(); iter.hasNext();) {
			try {
				WeakReference ref = (WeakReference) iter.next();
				if (ref == null) {
					iter.remove();
					continue;
				}
				ServiceListener item = (ServiceListener) ref.get();
				if (item == null) {
					iter.remove();
					continue;
				}
				if (filter.apply(item)) {
					iter.remove();
				}
			} catch (Exception e) {
				Logger.warnWithThrowable(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Holds app.database as assigned in onCreate, and null before onCreate has run.
	 */
	public final synchronized FeedStore getDatabase() {
		return database;
	}

	/**
	 * Read-only accessors simply delegate to downloadManager or playbackManager, which onCreate
	 * assigns; before onCreate they are null.
	 */
	public final List getDownloadQueue() {
		return downloadManager.snapshotQueue();
	}

	public final long getCurrentItemId() {
		return playbackManager.getCurrentItemId();
	}

	public final int getPosition() {
		return playbackManager.getPosition();
	}

	public final int getDuration() {
		return playbackManager.getDuration();
	}

	public final boolean isPlaying() {
		return playbackManager.isPlaying();
	}

	public final boolean isStreaming() {
		return playbackManager.isStreaming();
	}

	public final List getQueue() {
		return playbackManager.getPlaylistIds();
	}

	/**
	 * Called for op 1 and the field is set first so components see the new state.
	 */
	void onWifiStateChange(boolean enabled) {
		String message = "onWifiStateChange: " + enabled;
		wifiConnected = enabled;
		for (Iterator it = components.iterator(); it.hasNext();) {
			MainServiceListener listener = (MainServiceListener) it.next();
			listener.onWifiStateChange();
		}
	}

	void onChargingStateChange(boolean plugged) {
		String message = "onChargingStateChange: " + plugged;
		charging = plugged;
		for (Iterator it = components.iterator(); it.hasNext();) {
			MainServiceListener listener = (MainServiceListener) it.next();
			listener.onChargingStateChange();
		}
	}

	public IBinder onBind(Intent intent) {
		binderCount++;
		String message = "onBind: binders=" + binderCount + " locks=" + locks.size() + " intent=" + intent;
		return binder;
	}

	/**
	 * The order matters: app and prefs are assigned before applyPreferenceChange reads prefs, the
	 * wake and Wi-Fi locks exist before components are attached and might call acquireLock, and
	 * components are added before they are each attached.
	 */
	public void onCreate() {
		super.onCreate();
		this.app = AcastUtils.getAcastApplication(this);
		this.database = app.database;
		this.prefs = app.prefs;
		applyPreferenceChange(null);
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"ACast Partial Wake Lock");
		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL,
						"ACast Wifi Lock");
		// Seeds wifiConnected from the current network state, since the connectivity receiver only
		// reports later changes.
		wifiConnected = WifiUtils.isWifiConnected(this);
		downloadManager = new DownloadManager();
		components.add(downloadManager);
		playbackManager = new PlaybackService();
		components.add(playbackManager);
		updateNotifier = new UpdateNotifier();
		components.add(updateNotifier);
		this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
		for (Iterator it = components.iterator(); it.hasNext();) {
			MainServiceListener listener = (MainServiceListener) it.next();
			listener.onServiceAttached(this);
		}
		if (!this.app.unlocked) {
			com.a.a.e.a();
			com.a.a.e.b();
			com.a.a.e.a(this, "YOUR_ANALYTICS_API_KEY");
		}
	}

	/**
	 * Receivers and the preference listener are removed first, then listeners are dropped, then
	 * components are told to shut down in list order.
	 */
	public void onDestroy() {
		unregisterConnectivityReceiver();
		unregisterBatteryReceiver();
		this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
		weakListeners.clear();
		for (Iterator it = components.iterator(); it.hasNext();) {
			MainServiceListener listener = (MainServiceListener) it.next();
			listener.onDestroy();
		}
		if (!this.app.unlocked) {
			com.a.a.e.a(this);
		}

	}

	public void onLowMemory() {
		for (Iterator it = components.iterator(); it.hasNext();) {
			MainServiceListener listener = (MainServiceListener) it.next();
			listener.onLowMemory();
		}
	}

	public void onRebind(Intent intent) {
		String message = "onRebind: binders=" + binderCount + " locks=" + locks.size() + " intent=" + intent;
		super.onRebind(intent);
	}

	/**
	 * Any exception thrown by a handler is caught and logged so one bad command cannot crash the
	 * service. Defaults for a missing param1 differ by op: -1 for ops 31, 4 and 57, 0 for the int
	 * and long download and position ops, false for booleans.
	 */
	public void onStart(Intent intent, int startId) {
		try {
			if (intent == null) {
				Logger.info(TAG, "intent is null");
			} else {
				// read and set any arguments
				int op = intent.getIntExtra("op", -1);
				if (1 == op) {
					boolean connected = intent.getBooleanExtra(
							"param1", false);
					onWifiStateChange(connected);
				} else if (30 == op) {
					boolean auto = intent.getBooleanExtra(
							"param1", false);
					updateNotifier.updateAllFeeds(auto);
				} else if (31 == op) {
					long id = intent.getLongExtra("param1", -1);
					updateNotifier.updateFeed(id);
				} else if (3 == op) {
					playbackManager.startAlarm();
				} else if (4 == op) {
					long id = intent.getLongExtra("param1", -1);
					String message = "text read: " + id;
					// Op 4 comes from pendingMarkCompleted; it sets the item's completed column to
					// 1 and broadcasts so screens showing feed items refresh.
					database.setFeedItemColumn(id, "completed", 1);
					AcastUtils.sendFeedItemBroadcast(this, database);
				} else if (5 == op) {
					notifyFeedsUpdated();
				} else if (40 == op) {
					playbackManager.pause();
				} else if (41 == op) {
					playbackManager.togglePlayback();
				} else if (42 == op) {
					boolean slow = intent.getBooleanExtra(
							"param1", false);
					playbackManager.fastForward(slow);
				} else if (43 == op) {
					boolean slow = intent.getBooleanExtra(
							"param1", false);
					playbackManager.rewind(slow);
				} else if (44 == op) {
					boolean slow = intent.getBooleanExtra(
							"param1", false);
					playbackManager.nextTrack(slow);
				} else if (45 == op) {
					boolean slow = intent.getBooleanExtra(
							"param1", false);
					playbackManager.previousTrack(slow);
				} else if (46 == op) {
					playbackManager.resumePlayback();
				} else if (47 == op) {
					playbackManager.stop();
				} else if (48 == op) {
					int position = intent.getIntExtra("param1", 0);
					playbackManager.setPosition(position);
				} else if (49 == op) {
					int position = intent.getIntExtra("param1", 0);
					playbackManager.playAt(position, true);
				} else if (55 == op) {
					// The serializable extra is cast without a check; a wrong type throws
					// ClassCastException, which the outer catch logs.
					Episode item = (Episode) intent
							.getSerializableExtra("param1");
					playbackManager.appendAndPlay(item);
				} else if (50 == op) {
					Episode item = (Episode) intent
							.getSerializableExtra("param1");
					playbackManager.enqueueItem(item);
				} else if (53 == op) {
					List feeds = (List) intent
							.getSerializableExtra("param1");
					playbackManager.appendItems(feeds);
				} else if (54 == op) {
					List list = (List) intent
							.getSerializableExtra("param1");
					playbackManager.setPlaylist(list);
				} else if (51 == op) {
					playbackManager.clearPlaylist();
				} else if (52 == op) {
					List list = (List) intent
							.getSerializableExtra("param1");
					playbackManager.removeItems(list);
				} else if (56 == op) {
					// Op 56 has no static helper in this class and is dispatched here only.
					playbackManager.postClearPlaylist();
				} else if (57 == op) {
					int progress = intent.getIntExtra("param1", -1);
					playbackManager.refreshItem(progress);
				} else if (2 == op) {
					stopAll();
				} else if (20 == op) {
					downloadManager.startDownloads();
				} else if (21 == op) {
					int flags = intent.getIntExtra("param1", 0);
					downloadManager.sendLatest(flags);
				} else if (22 == op) {
					long id = intent.getLongExtra("param1", 0);
					downloadManager.removeItem(id);
				} else if (23 == op) {
					long id = intent.getLongExtra("param1", 0);
					downloadManager.moveToFront(id);
				} else if (24 == op) {
					long id = intent.getLongExtra("param1", 0);
					downloadManager.moveToBack(id);
				} else if (25 == op) {
					downloadManager.resetQueue();
				} else {
					Logger.warn(TAG, "no operation provided! op=" + op);
				}
			}
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		}
	}

	public boolean onUnbind(Intent intent) {
		binderCount--;
		String message = "onUnbind: service=" + this.toString() + " intent=" + intent;
		return super.onUnbind(intent);
	}

	/**
	 * Summarizes binder count, whether each system lock is held, and the held lock names.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[binders=").append(binderCount).append("]");
		sb.append("[WakeLock=").append(wakeLock.isHeld()).append("]");
		sb.append("[WifiLock=").append(wifiLock.isHeld()).append("]");
		sb.append("[locks=").append(HttpUtils.describeCollection((Collection) locks)).append("]");
		return sb.toString();
	}
}
