/*
 * Static helpers shared by the app's activities and services. They route an episode click or play
 * request to the playback service, the video player or an external viewer, based on the configured
 * player type and the kind of media. They build the options menu and turn its item ids into
 * navigation or service commands, migrate and seed preferences, and fetch, scale and store feed
 * icons through an image scaling service. The player methods read a FeedSettings object that
 * loadPlayerSettings fills from SharedPreferences, and the menu ids created in addMenus must match
 * those tested in handleMenuSelection. Navigation goes through a StartupActivity host when one is
 * found and falls back to a plain startActivity.
 */
package com.welnorex.android.acast.common;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.Alarm;
import com.welnorex.android.acast.activities.CategoryList;
import com.welnorex.android.acast.activities.DownloadQueueList;
import com.welnorex.android.acast.activities.FeedAdd;
import com.welnorex.android.acast.activities.FeedInfo;
import com.welnorex.android.acast.activities.FeedItemInfo;
import com.welnorex.android.acast.activities.FeedItemPlayList;
import com.welnorex.android.acast.activities.FeedsGrid;
import com.welnorex.android.acast.activities.FeedsList;
import com.welnorex.android.acast.activities.FilterList;
import com.welnorex.android.acast.activities.MainMenu;
import com.welnorex.android.acast.activities.Player;
import com.welnorex.android.acast.activities.PreferenceEdit;
import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.activities.VideoPlayer;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.common.cache.StatusIconFactory;
import com.welnorex.android.acast.db.AcastException;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.ChangelogDialog;
import com.welnorex.android.acast.feedlist.IconFileNames;
import com.welnorex.android.acast.feedlist.PlayerController;
import com.welnorex.android.acast.feedlist.StoragePaths;
import com.welnorex.android.acast.list.ItemListAdapter;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.receivers.AlarmReceiver;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.constants.MediaConstants;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Abstract with a private constructor, so it can be neither instantiated nor subclassed from
 * outside; every member is static.
 */
public abstract class AcastUtils {

	private AcastUtils() {
	}

	/**
	 * Log tag passed to every Logger call in this class.
	 */
	final static String TAG = AcastUtils.class.getSimpleName();

	private static Comparator defaultItemComparator = new NoneFirstComparator();
	public static Comparator alternateItemComparator = new AllFirstComparator();

	/**
	 * Linear scan that returns the first position whose Episode has the given episodeId, or -1
	 * when the list is null or nothing matches; every element must be a non-null Episode, as each
	 * one is cast and dereferenced.
	 */
	public static int indexOfItemId(List items, long id) {
		if (items != null) {
			for (int i = 0, n = items.size(); i < n; i++) {
				Episode ef = (Episode) items.get(i);
				if (id == ef.episodeId) {
					return i;
				}

			}
		}
		return -1;
	}

	/**
	 * Request code 0 with FLAG_CANCEL_CURRENT means a second call with the same action cancels the
	 * earlier PendingIntent and returns a new one, so an alarm still holding the old one no longer
	 * fires it.
	 */
	public static PendingIntent createBroadcastPendingIntent(Context context,
			String action) {
		Intent intent = new Intent(action, null, context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * The target class travels as the "class" extra and also as a category; categories take part
	 * in Intent.filterEquals, so intents for different targets stay distinct where extras alone
	 * would not.
	 */
	public static Intent createStartupIntent(Context context, Class activity) {
		Intent myIntent = new Intent(context, StartupActivity.class);
		String name = activity.getName();
		myIntent.putExtra("class", name);
		myIntent.addCategory(name);
		return myIntent;
	}

	/**
	 * Fetches a 40x40 version of the image through the scaling service and decodes it; any
	 * exception is logged and yields null, and the stream is handed to HttpUtils.closeInBackground
	 * in every case.
	 */
	public static Bitmap loadImage(String url, boolean feed) {
		InputStream in = null;
		try {
			// The caller's url is replaced by the scaler url, so the original address only travels
			// as the src parameter.
			url = buildImageScalerUrl(url, 40, 40, feed);
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			// Both timeouts are 120000 ms, i.e. two minutes each for connecting and for every
			// read.
			conn.setReadTimeout(120000);
			conn.setConnectTimeout(120000);
			// Reading the content type opens the connection; a missing or empty type is still
			// decoded, while any non-image type returns null without reading the body.
			String contentType = conn.getContentType();
			if (HttpUtils.isNullOrEmpty(contentType)
					|| contentType.startsWith("image")) {
				in = conn.getInputStream();
				Bitmap bm = BitmapFactory.decodeStream(in);
				return bm;
			} else {
				return null;
			}
		} catch (Exception ex) {
			Logger.warn(TAG, ex.getMessage());
			return null;
		} finally {
			HttpUtils.closeInBackground(in);
		}
	}

	/**
	 * Same as addMenus(menu, true): the local submenu is always created and returned.
	 */
	public static SubMenu addMenus(Menu menu) {
		return addMenus(menu, true);
	}

	/**
	 * Builds up to three submenus: an optional local one (id 2001), a common one (2002) and a
	 * views one (2048). It returns the local submenu so the caller can add its own items, or null
	 * when includeLocal is false.
	 */
	public static SubMenu addMenus(Menu menu, boolean includeLocal) {
		SubMenu localItems = null;

		if (includeLocal) {
			localItems = menu.addSubMenu(Menu.NONE, 2001, Menu.NONE,
					R.string.local);
			localItems.setIcon(android.R.drawable.ic_menu_more);
		}

		// Common items use ids 2003 to 2010; each id must match a branch in handleMenuSelection or
		// the selection returns false.
		SubMenu common = menu.addSubMenu(Menu.NONE, 2002, Menu.NONE,
				R.string.common);
		common
				.setIcon(android.R.drawable.ic_menu_more);
		common.add(Menu.NONE, 2004, 0,
				R.string.updateall);
		common.add(Menu.NONE, 2005, 0, R.string.downloadlast);
		common.add(Menu.NONE, 2003, 0,
				R.string.settings);

		common.add(Menu.NONE, 2008, 0, R.string.shutdown);

		common.add(Menu.NONE, 2007, 0,
				R.string.feedback);
		common.add(Menu.NONE, 2006, 0, R.string.helpfaq);

		common.add(Menu.NONE, 2010, 0,
				R.string.changelog);
		common.add(Menu.NONE, 2009, 0,
				R.string.upgrade);

		// View items use ids 2049 to 2059 and are handled in handleMenuSelection through
		// navigateTo on the StartupActivity.
		SubMenu views = menu.addSubMenu(Menu.NONE, 2048, Menu.NONE,
				R.string.views);
		views
				.setIcon(android.R.drawable.ic_menu_more);
		views.add(Menu.NONE, 2054, 0,
				R.string.addmanage);
		views.add(Menu.NONE, 2059, 0, R.string.alarm);
		views.add(Menu.NONE, 2057, 0,
				R.string.categories);
		views.add(Menu.NONE, 2052, 0,
				R.string.downloadqueue);
		views.add(Menu.NONE, 2050, 0, R.string.feeds);
		views.add(Menu.NONE, 2051, 0, R.string.filter);
		views.add(Menu.NONE, 2058, 0, R.string.grid);

		views.add(Menu.NONE, 2049, 0, R.string.mainmenu);
		views.add(Menu.NONE, 2055, 0, R.string.player);
		views.add(Menu.NONE, 2053, 0,
				R.string.playlist);

		views.add(Menu.NONE, 2056, 0, R.string.settings);

		return localItems;
	}

	/**
	 * Casts the activity's Application to ACastApplication and throws a RuntimeException when the
	 * process runs another Application type.
	 */
	public static ACastApplication getAcastApplication(Activity activity) {
		Application application = activity.getApplication();
		if (application instanceof ACastApplication) {
			return (ACastApplication) application;
		}
		throw new RuntimeException("incorrect application type");
	}

	/**
	 * Same check as the Activity overload, applied to a Service's Application.
	 */
	public static ACastApplication getAcastApplication(Service service) {
		Application application = service.getApplication();
		if (application instanceof ACastApplication) {
			return (ACastApplication) application;
		}
		throw new RuntimeException("incorrect application type");
	}
	
	/**
	 * Maps the stored string to a feeds screen: "0" gives FeedsList, "1" CategoryList and "2"
	 * FeedsGrid. A missing key reads as "0", and any other value also falls back to FeedsList. For
	 * example, upgradeSettings stores "1" for users who had the old categories flag, so they get
	 * CategoryList.
	 */
	public static Class getDefaultFeedsViewClass(Context context, SharedPreferences sharedPreferences) {
		String value = sharedPreferences.getString(
				context
				.getString(R.string.DEFAULTFEEDSVIEW_key),
				"0");
		if ("0".equals(value)) {
			return FeedsList.class;
		} else if ("1".equals(value)) {
			return CategoryList.class;
		} else if ("2".equals(value)) {
			return FeedsGrid.class;
		} else {
			return FeedsList.class;
		}
	}

	/**
	 * Builds the scaler request. For example, width 40, height 40 and feed true give the path
	 * "imagescaler?src=" followed by the raw url, then "&isFeed=true&w=40&h=40". The size
	 * parameters are added only when both are positive, and the result goes through
	 * HttpUtils.serviceUrl.
	 */
	private static String buildImageScalerUrl(String url, int width,
			int height, boolean feed) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append("updater.example");
		sb.append("/");
		sb.append("imagescaler?src=");
		sb.append(url);
		sb.append("&isFeed=");
		sb.append(feed);
		if (width > 0 && height > 0) {
			sb.append("&w=");
			sb.append(width);
			sb.append("&h=");
			sb.append(height);
		}
		url = HttpUtils.serviceUrl(sb.toString());
		return url;
	}


	/**
	 * Collects episode ids as boxed Longs in list order, skipping null entries; a null list gives
	 * an empty list.
	 */
	public static LinkedList toIdList(List items) {
		LinkedList idlist = new LinkedList();
		if (items != null) {
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				Episode item = (Episode) iter.next();
				if (item != null) {
					idlist.add(Long.valueOf(item.episodeId));
				}
			}
		}
		return idlist;
	}

	/**
	 * Keeps completed items and skips the audio check, so only filterText decides whether items
	 * without a media uri stay.
	 */
	public static LinkedList filterItems(List items, boolean filterText) {
		return filterItems(items, true, filterText, true);
	}

	/**
	 * Returns a new LinkedList and leaves the input untouched; the input list itself must not be
	 * null.
	 */
	public static LinkedList filterItems(List items, boolean showCompleted,
			boolean filterText, boolean clearInvalidMedia) {
		LinkedList list = new LinkedList();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			Episode item = (Episode) iter.next();
			// Null items are always dropped. Completed items stay only when showCompleted is true,
			// and items without a media uri stay only when filterText is true. Items with media
			// stay when clearInvalidMedia is true or HttpUtils.isAudioFile accepts them. For
			// example, a video item with clearInvalidMedia false is dropped unless isAudioFile
			// accepts its uri and type.
			if (item != null && (showCompleted || !item.completed)
					&& (filterText || item.mediaUri != null)
					&& (item.mediaUri == null || clearInvalidMedia
							|| HttpUtils.isAudioFile(item.mediaUri,
									item.mediaType))) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Lists only the direct children of the directory, with no recursion. It keeps files whose
	 * path HttpUtils classifies as audio, radio stream or video with no MIME type, and wraps each
	 * in an Episode with ids -1 that is marked downloaded. The path serves as both uri and file,
	 * and the size and modified time come from the file. listFiles returns null for a missing path
	 * or a non-directory, which gives an empty list.
	 */
	public static List scanDirectoryForMedia(String dirPath) {
		File rootDir = new File(dirPath);
		ArrayList items = new ArrayList();
		File[] files = rootDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String filePath = file.getAbsolutePath();
				if (HttpUtils.isAudioFile(filePath, null)
						|| HttpUtils.isRadioStream(filePath, null)
						|| HttpUtils.isVideoFile(filePath, null)) {
					Episode feedItem = new Episode(-1, -1,
							file.getName(), filePath, filePath, file.length(),
							null, file.lastModified(), null, null, null, null,
							null, 0);
					feedItem.downloaded = true;
					items.add(feedItem);
				}
			}
		}
		return items;
	}

	/**
	 * Migrates preferences step by step from the stored version code. Every block whose threshold
	 * (72, 93, 97, 117, 126) is above savedVersionCode runs, so a jump from 50 runs all of them in
	 * order. One Editor is created lazily, shared and committed once at the end. When no block
	 * applies, nothing is written.
	 */
	public static void upgradeSettings(int savedVersionCode,
			Context context, SharedPreferences sharedPreferences,
			StoragePaths storagePaths, FeedStore feedStore) {
		Editor editor = null;
		if (savedVersionCode < 72) {
			editor = sharedPreferences.edit();
			String RESUMEWITHMEDIABUTTON_key = context
					.getString(R.string.RESUMEWITHMEDIABUTTON_key);
			// Writes back the current value, or true when absent, so the default becomes an
			// explicit stored value; the same pattern repeats for the boolean keys below.
			editor.putBoolean(RESUMEWITHMEDIABUTTON_key, sharedPreferences
					.getBoolean(RESUMEWITHMEDIABUTTON_key, true));

			String RESUMEAFTERCALL_key = context
					.getString(R.string.RESUMEAFTERCALL_key);
			editor.putBoolean(RESUMEAFTERCALL_key, sharedPreferences
					.getBoolean(RESUMEAFTERCALL_key, true));

			String UPDATECENTRALSERVER_key = context
					.getString(R.string.UPDATECENTRALSERVER_key);
			editor.putBoolean(UPDATECENTRALSERVER_key, sharedPreferences
					.getBoolean(UPDATECENTRALSERVER_key, true));

			// When the storage root does not exist yet, it creates the nomedia file with its
			// parent directories and only then stores the hide flag. If that fails, the error is
			// logged and the flag is left unset.
			File acastDir = new File(storagePaths.getRoot());
			if (!acastDir.exists()) {
				try {
					File nomediaFile = new File(storagePaths.getNoMediaPath());
					HttpUtils.createParentDirectories(nomediaFile);
					nomediaFile.createNewFile();
					String HIDECONTENTFROMMEDIAPLAYER_key = context
							.getString(R.string.HIDECONTENTFROMMEDIAPLAYER_key);
					editor.putBoolean(HIDECONTENTFROMMEDIAPLAYER_key,
							sharedPreferences.getBoolean(
									HIDECONTENTFROMMEDIAPLAYER_key, true));
				} catch (Exception ex) {
					Logger.errorWithThrowable(TAG,
							"Could not create acast directory and nomedia file!", ex);
				}
			} else {
				// With an existing root, the hide flag is stored only when the nomedia file is
				// already there.
				File nomediaFile = new File(storagePaths.getNoMediaPath());
				if (nomediaFile.exists()) {
					String HIDECONTENTFROMMEDIAPLAYER_key = context
							.getString(R.string.HIDECONTENTFROMMEDIAPLAYER_key);
					editor.putBoolean(HIDECONTENTFROMMEDIAPLAYER_key,
							sharedPreferences.getBoolean(
									HIDECONTENTFROMMEDIAPLAYER_key, true));
				}
			}

			String PLAYLISTMEMORYBUTTONS_key = context
					.getString(R.string.PLAYLISTMEMORYBUTTONS_key);
			// Parses and re-stringifies the stored value, so for example "07" is stored as "7"; a
			// non-numeric value throws NumberFormatException before anything is committed.
			editor
					.putString(
							PLAYLISTMEMORYBUTTONS_key,
							""
									+ Integer
											.parseInt(sharedPreferences
													.getString(
															PLAYLISTMEMORYBUTTONS_key,
															"0")));

			String FILTERMEMORYBUTTONS_key = context
					.getString(R.string.FILTERMEMORYBUTTONS_key);
			editor
					.putString(FILTERMEMORYBUTTONS_key, ""
							+ Integer.parseInt(sharedPreferences.getString(
									FILTERMEMORYBUTTONS_key, "4")));

			String SHOWWINDOWTITLE_key = context
					.getString(R.string.SHOWWINDOWTITLE_key);
			editor.putBoolean(SHOWWINDOWTITLE_key, sharedPreferences
					.getBoolean(SHOWWINDOWTITLE_key, true));

			String AUTODOWNLOADVIDEO_key = context
					.getString(R.string.AUTODOWNLOADVIDEO_key);
			editor.putBoolean(AUTODOWNLOADVIDEO_key, sharedPreferences
					.getBoolean(AUTODOWNLOADVIDEO_key, true));

			String DEFAULTACTION_key = context
					.getString(R.string.DEFAULTACTION_key);
			// Overwrites the default action with "4" whatever the user had; onItemClick treats "4"
			// as opening the context menu.
			editor.putString(DEFAULTACTION_key, "4");

			String SPLITGOOGLEREADERFEED_key = context
					.getString(R.string.SPLITGOOGLEREADERFEED_key);
			editor.putBoolean(SPLITGOOGLEREADERFEED_key, sharedPreferences
					.getBoolean(SPLITGOOGLEREADERFEED_key, true));

			String BTSWAPFFRW_key = context.getString(R.string.BTSWAPFFRW_key);
			editor.putBoolean(BTSWAPFFRW_key, sharedPreferences.getBoolean(
					BTSWAPFFRW_key, true));

			// The default view is likewise forced to "1" rather than carried over.
			String DEFAULTVIEW_key = context
					.getString(R.string.DEFAULTVIEW_key);
			editor.putString(DEFAULTVIEW_key, "1");
		}
		// contains reads committed values, so for versions below 72 this may queue true again on
		// top of the first block's put, with the same result.
		if (savedVersionCode < 93) {
			if (editor == null) {
				editor = sharedPreferences.edit();
			}
			String SPLITGOOGLEREADERFEED_key = context
					.getString(R.string.SPLITGOOGLEREADERFEED_key);
			if (!sharedPreferences.contains(SPLITGOOGLEREADERFEED_key)) {
				editor.putBoolean(SPLITGOOGLEREADERFEED_key, true);
			}
		}
		// Runs even if PLAYERTYPE already holds a value and replaces it with one derived from the
		// old flags.
		if (savedVersionCode < 97) {
			if (editor == null) {
				editor = sharedPreferences.edit();
			}
			String PLAYERTYPE_key = context
			.getString(R.string.PLAYERTYPE_key);
			String OLD_USEEXTERNALPLAYER_key = context
			.getString(R.string.OLD_USEEXTERNALPLAYER_key);
			String OLD_BIGPLAYER_key = context
			.getString(R.string.OLD_BIGPLAYER_key);
			String OLD_OPENPLAYERONPLAY_key = context
			.getString(R.string.OLD_OPENPLAYERONPLAY_key);
			// The order of checks decides the winner. The old external-player flag beats
			// everything else and gives "3". The open-player flag set to false gives "0". The
			// big-player flag gives "2". Anything else gives "1". loadPlayerSettings reads this
			// value as the player type.
			if (sharedPreferences.getBoolean(OLD_USEEXTERNALPLAYER_key, false)) {
				editor.putString(PLAYERTYPE_key,"3");
			} else if (!sharedPreferences.getBoolean(OLD_OPENPLAYERONPLAY_key, true)) {
				editor.putString(PLAYERTYPE_key,"0");
			} else if (sharedPreferences.getBoolean(OLD_BIGPLAYER_key, false)) {
				editor.putString(PLAYERTYPE_key,"2");
			} else {
				editor.putString(PLAYERTYPE_key,"1");
			}
		}
		// Only a true old categories flag changes anything: DEFAULTFEEDSVIEW becomes "1", which
		// getDefaultFeedsViewClass maps to CategoryList.
		if (savedVersionCode < 117) {
			if (editor == null) {
				editor = sharedPreferences.edit();
			}
			String OLD_ENABLECATEGORIES_key = context
					.getString(R.string.OLD_ENABLECATEGORIES_key);
			String DEFAULTFEEDSVIEW_key = context
					.getString(R.string.DEFAULTFEEDSVIEW_key);
			if (sharedPreferences.getBoolean(OLD_ENABLECATEGORIES_key, false)) {
				editor.putString(DEFAULTFEEDSVIEW_key, "1");
			}
		}
		// The blog feed goes straight into the FeedStore, not through the editor, and addBlogFeed
		// swallows its own failures.
		if(savedVersionCode < 126) {
			addBlogFeed(feedStore);
		}
		// The single commit applies every queued change together, or none if no step ran.
		if (editor != null) {
			editor.commit();
		}
	}
	
	public static void onItemClick(Activity activity, int index,
			FeedSettings fs, MainService mediaBinder,
			ItemListAdapter itemListAdapter,
			boolean showCompleted, ProgressWorker progressWorker, View view) {
		// fs.defaultAction carries the default-action code loaded from DEFAULTACTION. "3" and text-only
		// items open the info screen. "1" plays at once. Other codes select one of the branches
		// below, and an unmatched code falls through to playItem.
		Episode item = itemListAdapter.getItem(index);
		// getItem can give null; the user sees a toast and nothing else happens.
		if (item == null) {
			AppUtils.showShortToastText(activity, "Invalid episode");
		} else if (item.mediaUri != null && !"3".equals(fs.defaultAction)) {
			// With action "1" all the checks below are skipped and the item plays at once.
			if (!"1".equals(fs.defaultAction)) {
				if ("5".equals(fs.defaultAction)) {
					// Action "5" queues playback. fs.autoQueueSize is the auto-queue size and
					// fs.playerType is the player type, both set in loadPlayerSettings.
					playItems(activity, mediaBinder, index, filterItems(
							itemListAdapter.items, showCompleted, false, true),
							fs.autoQueueSize, fs.playerType);
					return;
				}
				// Action "2" queues a download only for non-video media; a video falls through to
				// playItem.
				if ("2".equals(fs.defaultAction) && !HttpUtils.isVideoFile(item.mediaUri,
						item.mediaType)) {// 2=queue download
					MainService.enqueueEpisode(activity, item);
					AppUtils.showShortToastText(activity, "Queued " + item.title);
					return;
				}
				// Action "0" downloads only items that are not yet downloaded or are partial.
				// Otherwise the click falls through to play.
				if ("0".equals(fs.defaultAction) && item != null && item.mediaUri != null
						&& item.mediaFile != null
						&& (!item.downloaded || item.partial)) {
					downloadItem(activity, mediaBinder, itemListAdapter, item,
							progressWorker, false);
					return;
				}
				// Action "4" needs a view registered for a context menu, since openContextMenu is
				// called with it.
				if ("4".equals(fs.defaultAction)) { // 4=context menu
					activity.openContextMenu(view);
					return;
				}
			}
			playItem(activity, item, fs.playerType);
		} else {
			// Text-only items, or action "3", open the info screen; the adapter index counts
			// header rows and items does not, so index 3 with one header row opens items[2].
			int offset = itemListAdapter.headerOffset;
			openFeedItemInfo(activity, itemListAdapter.items, index - offset);
		}
	}

	/**
	 * Starts VideoPlayer on a playlist of the video items in the list, matched by mediaFile and
	 * type, with a pointer to the clicked one. For example, items [audio A, video B, video C] with
	 * index 2 give ids [B, C] and ptr 1. If the clicked item is not among them, the list becomes
	 * just its id with ptr 0.
	 */
	private static void startVideoPlayer(Activity activity, int index,
			List items) {
		Logger.debug(TAG, "Starting video player");
		// Iterate to find start position
		Episode item = (Episode) items.get(index);
		LinkedList ids = new LinkedList();
		if (items != null) {
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				Episode feedItem = (Episode) iter.next();
				if (feedItem != null
						&& HttpUtils.isVideoFile(feedItem.mediaFile,
								feedItem.mediaType)) {
					ids.add(Long.valueOf(feedItem.episodeId));
				}
			}
		}
		// The episode id is boxed, so indexOf matches the stored Long entries through equals.
		int ptr = ids.indexOf(item.episodeId);
		if (ptr == -1) {
			ptr = 0;
			ids = new LinkedList();
			ids.add(Long.valueOf(item.episodeId));
		}
		Intent intent = new Intent(activity, VideoPlayer.class);
		intent.putExtra("feeditemsptr", ptr);
		// A LinkedList is Serializable, so the whole id list travels as one extra.
		intent.putExtra("feeditemids", ids);
		activity.startActivity(intent);
	}

	/**
	 * Navigates through the parent StartupActivity when there is one,
	 * otherwise starts the activity directly.
	 * 
	 * @param activity -
	 *            currently active activity
	 * @param extraIntent -
	 *            activity to navigate to
	 * 
	 */
	public static void startActivityWithStartup(Activity activity,
			Intent extraIntent) {
		// The parent is checked first, so an activity embedded in a StartupActivity hands
		// navigation to its host.
		Activity parent = activity.getParent();
		if (parent instanceof StartupActivity) {
			StartupActivity startupActivity = (StartupActivity) parent;
			startupActivity.navigateTo(extraIntent);
		} else if (activity instanceof StartupActivity) {
			StartupActivity startupActivity = (StartupActivity) activity;
			startupActivity.navigateTo(extraIntent);
		} else {
			activity.startActivity(extraIntent);
		}
	}

	/**
	 * Shares a feed by mail with no preset recipients, using the feed uri as subject and "uri,
	 * link #acast" as body; the title replaces the link when the link is null, and nothing is
	 * added when both are null.
	 */
	public static void shareFeed(Activity activity, Feed feed) {
		StringBuilder sb = new StringBuilder();
		sb.append(feed.uri);
		sb.append(", ");
		if (feed.link != null) {
			sb.append(feed.link);
		} else if (feed.title != null) {
			sb.append(feed.title);
		}
		sb.append(" #acast");
		sendEmail(activity, null, feed.uri, sb.toString());
	}

	/**
	 * Like shareFeed, but the subject is the episode title and the body falls back from link to
	 * media uri; a null episode is only logged.
	 */
	public static void shareFeedItem(Activity activity, Episode feedItem) {
		if (feedItem == null) {
			Logger.warn(TAG, "shareFeedItem item is null");
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(feedItem.title);
			sb.append(", ");
			if (feedItem.link != null) {
				sb.append(feedItem.link);
			} else if (feedItem.mediaUri != null) {
				sb.append(feedItem.mediaUri);
			}
			sb.append(" #acast");
			sendEmail(activity, null, feedItem.title, sb.toString());
		}
	}

	/**
	 * Player type 3 always opens an external viewer. Otherwise the downloaded local file, or the
	 * remote uri when not downloaded, decides the route. Audio goes to the service, video to
	 * VideoPlayer as a one-item list, and YouTube, radio and flash go to the external viewer.
	 * Anything unrecognised is played as audio.
	 */
	public static void playItem(Activity activity, Episode item, int playerType) {
		if (item == null || item.mediaUri == null) {
			Logger.warn(TAG, "playItem: Item is null or text");
		} else if (playerType == 3) {
			openWithViewer(activity, item);
		} else {
			String playable;
			if (item.downloaded && item.mediaFile != null) {
				playable = item.mediaFile;
			} else {
				playable = item.mediaUri;
			}
			if (HttpUtils.isAudioFile(playable,
					item.mediaType)) {
				playItemDirect(activity, item, playerType);

			} else if (HttpUtils.isVideoFile(
					playable,
					item.mediaType)) {
				List items = new ArrayList(1);
				items.add(item);
				startVideoPlayer(activity, 0, items);
			} else if (HttpUtils.isYouTubeUrl(item.mediaUri, item.mediaType)) {
				openWithViewer(activity, item);
			} else if (HttpUtils.isRadioStream(item.mediaUri,
					item.mediaType)) {
				AppUtils.showShortToastText(activity,
						"Opening with default viewer.");
				openWithViewer(activity, item);
			} else if (HttpUtils.isFlashFile(playable,
					item.mediaType)) {
				AppUtils.showShortToastText(activity,
						"Opening with default viewer.");
				openWithViewer(activity, item);
			} else {
				// Default to play audio
				Logger.warn(TAG, "defaults to audio");
				playItemDirect(activity, item, playerType);
			}
		}
	}

	/**
	 * Feeds of type 4 get a yes/no dialog whose yes and no handlers are both the
	 * FeedDeleteDialogListener; all other feeds get an OK/cancel dialog handled by
	 * FeedRemoveDialogListener. Both show the same question built from the string resource and the
	 * display title.
	 */
	public static void confirmDeleteFeed(Activity activity,
			FeedStore feedStore, Feed feed, SelectionListener listener) {
		if (feed.type == 4) {
			FeedDeleteDialogListener dialog = new FeedDeleteDialogListener(
					activity, feedStore, feed, listener);
			String message = HttpUtils.concat(new Object[] {
					activity.getString(R.string.areyousureyouwanttodelete),
					feed.getDisplayTitle(), "?" });
			AppUtils.showYesNoDialog(activity, message, dialog, dialog);
		} else {
			String message = HttpUtils.concat(new Object[] {
					activity.getString(R.string.areyousureyouwanttodelete),
					feed.getDisplayTitle(), "?" });
			AppUtils
					.showOkCancelDialog(
							activity,
							message,
							new FeedRemoveDialogListener(activity, feedStore,
									feed, listener));
		}
	}

	/**
	 * Shows a confirmation dialog; the deletion itself is done by CompletedFilesDeleteListener
	 * when the user confirms.
	 */
	public static void confirmDeleteCompletedFiles(Activity activity,
			FeedStore feedStore, List items,
			SelectionListener selectionListener) {
		CompletedFilesDeleteListener listener = new CompletedFilesDeleteListener(
				items, feedStore, selectionListener, activity);
		AppUtils.showConfirmDialog(activity, listener);
	}

	/**
	 * Hands the whole list and start index to the service through updateFeeds, then opens a view
	 * based on player type. The title is read before the try, so index must be valid; playItems
	 * checks it before calling.
	 */
	private static void playList(Activity activity, MainService mediaBinder,
			int index, List items, int playerType) {
		String title = ((Episode) items.get(index)).title;
		try {
			if (mediaBinder == null) {
				Logger.warn(TAG, "isPlaying or mediaBinder == null");
			} else {
				mediaBinder.updateFeeds(index, items, true);
				// playerType 2 opens the full Player, 1 opens the playlist, and
				// 0 only shows a toast. Type 3 (external) is diverted to openWithViewer before
				// this point.
				if (playerType == 2) {
					Intent intent = new Intent(activity, Player.class);
					startActivityWithStartup(activity, intent);
				} else if (playerType == 1) {
					Intent intent = new Intent(activity, FeedItemPlayList.class);
					startActivityWithStartup(activity, intent);
				} else {
					AppUtils.showShortToastText(activity,
							title != null ? "Playing " + title : "Playing...");
				}
			}
		} catch (Exception ex) {
			String message = ex.getMessage();
			Logger.errorWithThrowable(TAG, message != null ? message
					: ex.toString(), ex);
			AppUtils.showShortToastText(activity, "" + message);
		}
	}

	/**
	 * Validates the position, picks a route the same way playItem does, and for audio sends a list
	 * rather than one episode. A listIndex of -1 or past the end is only logged.
	 */
	public static void playItems(Activity activity, MainService mediaBinder,
			int listIndex, List items, int queueSize, int playerType) {
		if (items == null || listIndex == -1 || listIndex >= items.size()) {
			Logger.warn(TAG, "playItem: Items are null or invalid position");
		} else {
			Episode item = (Episode) items.get(listIndex);
			if (item == null || item.mediaUri == null) {
				Logger.warn(TAG, "playItem: Item is null or text");
			} else if (playerType == 3) {
				openWithViewer(activity, item);
			} else {
				String playable;
				if (item.downloaded && item.mediaFile != null) {
					playable = item.mediaFile;
				} else {
					playable = item.mediaUri;
				}
				// Trims the list to an auto-queue window. For example, 10 items with listIndex 3
				// and queueSize 4 give 7 < 10, so the list becomes the subList of items 3 to 6 and
				// listIndex becomes 0. listIndex 6 gives 10, not less than 10, so the full list
				// and index are kept. queueSize 0 never trims.
				if (queueSize > 0 && listIndex + queueSize < items.size()) {
					// subList is a view backed by the original list, not a copy.
					items = items.subList(listIndex, listIndex + queueSize);
					listIndex = 0;
				}
				if (HttpUtils.isAudioFile(playable, item.mediaType)) {
					playList(activity, mediaBinder, listIndex, items, playerType);

				} else if (HttpUtils.isVideoFile(playable,
						item.mediaType)) {
					startVideoPlayer(activity, listIndex, items);
				} else if (HttpUtils.isYouTubeUrl(item.mediaUri,
						item.mediaType)) {
					openWithViewer(activity, item);
				} else if (HttpUtils.isRadioStream(item.mediaUri,
						item.mediaType)) {
					AppUtils.showShortToastText(activity,
							"Opening with default viewer.");
					openWithViewer(activity, item);
				} else if (HttpUtils.isFlashFile(playable,
						item.mediaType)) {
					AppUtils.showShortToastText(activity,
							"Opening with default viewer.");
					openWithViewer(activity, item);
				} else {
					// Defaults to play audio
					Logger.warn(TAG, "defaults to audio");
					playList(activity, mediaBinder, listIndex, items, playerType);
				}
			}
		}
	}

	/**
	 * Queues a download through the service, then always reloads the adapter's download queue and
	 * adjusts the ProgressWorker. That happens even when the item was null or could not be queued,
	 * so itemListAdapter and progressWorker must not be null.
	 */
	public static void downloadItem(Activity activity,
			MainService mediaBinder, ItemListAdapter itemListAdapter,
			Episode item, ProgressWorker progressWorker,
			boolean autoPlay) {
		if (item == null) {
			Logger.warn(TAG, "downloadItem: item is null");
		} else {
			Logger.debug(TAG, "downloadItem: " + item.episodeId + " "
					+ item.mediaFile);
			if (item.mediaFile == null || item.mediaUri == null) {
				Logger.info(TAG,
						"Feed item can not be downloaded! file or uri is null");
				AppUtils.showShortToastText(activity,
						"Feed item can not be downloaded!");
			} else if (item.downloaded && !item.partial) {
				Logger.info(TAG, "Already downloaded");
				File f = new File(item.mediaFile);
				AppUtils.showShortToastText(activity,
						"Already downloaded: " + f.getName());
			} else {
				if (mediaBinder == null) {
					Logger
							.error(TAG,
									"binder is null. No connection to download service!");
				} else {
					try {
						mediaBinder.addDownload(item.title, item.episodeId,
								item.mediaUri, item.mediaFile, item.size,
								item.mediaType, autoPlay);
						Logger.debug(TAG, "Download added to queue!");
						AppUtils.showShortToastText(activity,
								"Download added to queue!");
					} catch (Exception ex) {
						Logger.error(TAG, ex.getMessage());
						AppUtils.showShortToastText(activity,
								"Download failed!");
					}
				}
			}
		}
		// When the queue has entries the refresh interval is reset, otherwise auto refresh stops;
		// a single delayed refresh is scheduled either way.
		boolean foundItems = itemListAdapter.loadDownloadQueue(mediaBinder);
		if (foundItems) {
			progressWorker.resetInterval();
		} else {
			progressWorker.stopAutoRefresh();
		}

		progressWorker.refreshLater();
	}

	/**
	 * The list is cast to Serializable for the extra, so it must be a serializable List
	 * implementation such as ArrayList or LinkedList, or the cast throws.
	 */
	public static void openFeedItemInfo(Activity activity, List items,
			int listIndex) {
		Intent intent = new Intent(activity, FeedItemInfo.class);
		intent.putExtra("feeditems", (Serializable) items);
		intent.putExtra("feeditemsptr", listIndex);
		startActivityWithStartup(activity, intent);
	}

	/**
	 * Collects the device log through logcat and offers it as the body of a feedback mail to the
	 * given recipients.
	 */
	private static void sendFeedback(Activity activity, String[] recipients) {
		StringBuilder log = new StringBuilder();
		try {
			ArrayList commandLine = new ArrayList();
			commandLine.add("logcat");
			commandLine.add("-d");
			// "logcat -d" dumps the current log and exits; its output is read before waitFor, so
			// a log larger than the pipe buffer cannot block it. On failure, feedback is still
			// offered with an empty body.
			Process process = Runtime.getRuntime().exec(
					(String[]) commandLine.toArray(new String[0]));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
				// Lines are joined with the platform line separator, as readLine strips the
				// originals.
				log.append(System.getProperty("line.separator"));
			}
			process.waitFor();
			String msg = log.toString();
			sendEmail(activity, recipients, "ACast feedback", msg);
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "logcat collection failed", ex);
			sendEmail(activity, recipients, "ACast feedback", "");
		}
	}

	/**
	 * Opens a chooser for a plain-text ACTION_SEND; recipients may be null so the user fills them
	 * in, and any failure, including no mail app, ends in a long toast.
	 */
	public static void sendEmail(Activity activity, String[] recipients,
			String subject, String msg) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
			activity.startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
			AppUtils.showLongToastText(activity, "Failed to compose email");
		}
	}

	/**
	 * Opens a store search page through ACTION_VIEW; this is outside any try, so with no handler
	 * ActivityNotFoundException reaches the caller.
	 */
	public static void openMarketSearch(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://market.android.com/search?q=ACast")));
	}

	/**
	 * Re-arms the update alarm after a missed run. The interval is in minutes, and 0 disables the
	 * check. The alarm is re-set only when "now minus interval" is later than both the last
	 * executed alarm and the next scheduled alarm. Both are stored as millisecond strings and read
	 * as 0 when absent.
	 */
	public static void scheduleUpdates(Context context,
			SharedPreferences sharedPreferences, FeedStore feedStore) {
		int scheduledUpdateInterval = Integer.parseInt(sharedPreferences
				.getString(context
						.getString(R.string.SCHEDULEDUPDATE_key), "0")); // Minutes
		if (scheduledUpdateInterval > 0) {

			int updateTime = Integer
					.parseInt(sharedPreferences.getString(context
							.getString(R.string.UPDATETIME_key), "0"));

			// If alarm was not executed and it should have been executed
			// then re-set an alarm with the new update time
			Long lastexecalarm = HttpUtils.parseLongOrDefault(feedStore
					.getSettingOrNull("LASTEXECUTEDALARM"), 0L);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.add(Calendar.MINUTE, -scheduledUpdateInterval);
			long scheduledExecution = calendar.getTimeInMillis();
			// For example, with a 240-minute interval, a last run 300 minutes ago and a next alarm
			// due 270 minutes ago, both are older, so updates are rescheduled. If the next alarm
			// lies in the future, nothing changes.
			if (scheduledExecution > lastexecalarm) {
				long nextalarm = HttpUtils.parseLongOrDefault(feedStore
						.getSettingOrNull("NEXTALARM"), 0L);
				if (scheduledExecution > nextalarm) {
					PreferenceEdit.scheduleUpdates(context,
							scheduledUpdateInterval, updateTime);
				}
			}
		}
	}

	/**
	 * Acts only on ACTION_UP, so each press triggers once instead of on both down and up. The
	 * headset hook and play/pause keys both toggle playback, and unknown keys are only logged.
	 */
	public static void handleMediaKey(Context context, KeyEvent event) {
		if (event != null) {
			int keyCode = event.getKeyCode();
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Android key codes
				if (KeyEvent.KEYCODE_GRAVE == keyCode) {
					MainService.resume(context);
				} else if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode
						|| KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
					MainService.togglePlayback(context);
				} else if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyCode) {
					MainService.fastForward(context, true);
				} else if (KeyEvent.KEYCODE_MEDIA_REWIND == keyCode) {
					MainService.rewind(context, true);
				} else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
					MainService.previousTrack(context, true);
				} else if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
					MainService.nextTrack(context, true);
				} else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
					MainService.stopPlayback(context);
				} else {
					Logger.info(TAG, "Unknown key: " + keyCode);
				}
			}
		}
	}

	/**
	 * Broadcasts one not-completed episode, ordered by pubdate with a limit of 1, as id, title and
	 * description. With no match it sends -1L and empty strings, so receivers always get all three
	 * extras, and the id stays a long.
	 */
	public static void sendFeedItemBroadcast(Context context,
			FeedStore feedStore) {
		List items = feedStore.queryFeedItems(FeedStore
				.notCompletedSelection(false), "pubdate",
				Boolean.TRUE, 1);
		Intent intent = new Intent("com.welnorex.acast.intent.ACTION_TEXT");
		if (items != null && items.size() == 1) {
			Episode feedItem = (Episode) items.get(0);
			intent.putExtra("feeditemid", feedItem.episodeId);
			intent.putExtra("title", feedItem.title);
			intent.putExtra("text", feedItem.description);
		} else {
			intent.putExtra("feeditemid", -1L);
			intent.putExtra("title", "");
			intent.putExtra("text", "");
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Does nothing when there is no episode or no local file; otherwise ItemDeleteDialogListener
	 * does the deletion after confirmation.
	 */
	public static void confirmDeleteFile(Context context,
			FeedStore feedStore, Episode selectedItem,
			SelectionListener selectionListener) {
		if (selectedItem != null && selectedItem.mediaFile != null) {
			ItemDeleteDialogListener listener = new ItemDeleteDialogListener(
					feedStore, selectedItem, selectionListener, context);
			AppUtils.showConfirmDialog(context, listener);
		}
	}

	/**
	 * Offers a restore only while the old OPML backup exists and the newer XML backup does not, so
	 * once an XML backup is written the prompt never appears.
	 */
	public static void restoreOldFeeds(Context context, FeedStore feedStore,
			StoragePaths storagePaths) {
		File oldopmlfile = storagePaths.getBackupOpmlFile();
		File newxmlfile = storagePaths.getBackupXmlFile();
		if (oldopmlfile.exists() && !newxmlfile.exists()) {
			AppUtils.showOkCancelDialog(context, "Restore old feeds?",
					new OpmlImportListener(storagePaths, feedStore));
		}
	}

	/**
	 * Queues every non-null item that is not downloaded and has a local file path, skipping
	 * completed ones unless showCompleted. autoPlay is false, mediaBinder must not be null, and
	 * the toast shows even when nothing was queued.
	 */
	public static void downloadAllItems(Context context, MainService mediaBinder,
			List items, boolean showCompleted) {

		for (int i = 0, n = items.size(); i < n; i++) {
			Episode ef = (Episode) items.get(i);
			if (ef != null
					&& !ef.downloaded
					&& ef.mediaFile != null
					&& (showCompleted ||
					!ef.completed)) {
				mediaBinder.addDownload(ef.title, ef.episodeId, ef.mediaUri, ef.mediaFile, ef.size, ef.mediaType, false);
			}
		}
		AppUtils.showShortToastText(context, "Downloading all items");
	}

	public static void loadPlayerSettings(Context context, String key,
			FeedSettings feedSettings, SharedPreferences sharedPreferences) {
		String DEFAULTACTION_key = context
				.getString(R.string.DEFAULTACTION_key);
		// A null key reloads every setting. Otherwise only the changed preference is reread. The
		// FeedSettings fields hold the default action, show-completed, player type and auto-queue
		// size.
		if (key == null || DEFAULTACTION_key.equals(key)) {
			// Defaults: action "1" plays at once, player type "0" only shows a toast, and an
			// auto-queue size of "0" disables trimming in playItems; non-numeric stored numbers
			// throw NumberFormatException.
			feedSettings.defaultAction = sharedPreferences.getString(
					DEFAULTACTION_key, "1");
		}
		String SHOWCOMPLETED_key = context
				.getString(R.string.SHOWCOMPLETED_key);
		if (key == null || SHOWCOMPLETED_key.equals(key)) {
			feedSettings.showCompleted = sharedPreferences.getBoolean(
					SHOWCOMPLETED_key, false);
		}
		String PLAYERTYPE_key = context.getString(R.string.PLAYERTYPE_key);
		if (key == null || PLAYERTYPE_key.equals(key)) {
			feedSettings.playerType = Integer.parseInt(sharedPreferences.getString(
					PLAYERTYPE_key, "0"));
		}
		String AUTOQUEUENUMBER_key = context
				.getString(R.string.AUTOQUEUENUMBER_key);
		if (key == null || AUTOQUEUENUMBER_key.equals(key)) {
			feedSettings.autoQueueSize = Integer.parseInt(sharedPreferences.getString(
					AUTOQUEUENUMBER_key, "0"));
		}
	}

	/**
	 * Replaces any existing touch listener on the view with a swipe listener that navigates to
	 * nextClass.
	 */
	public static void attachTouchListener(View view, Activity activity,
			Class nextClass) {
		view.setOnTouchListener(new SwipeNavigationListener(activity,
				nextClass));
	}

	/**
	 * Shows the Bitmap in second when present; otherwise first must hold an Integer drawable
	 * resource id, which is shown instead.
	 */
	public static void setImageFromHolder(ImageView image, Pair holder) {
		if (holder.second != null) {
			image.setImageBitmap((Bitmap) holder.second);
		} else {
			image.setImageResource(((Integer) holder.first).intValue());
		}
	}

	/**
	 * Replaces the list's key listener with TypeToSearchListener bound to the given adapter.
	 */
	public static void attachKeyListener(ListView listView, ItemListAdapter feedItemAdapter) {
		listView.setOnKeyListener(new TypeToSearchListener(feedItemAdapter,
				listView));
	}

	/**
	 * Derives an icon path from the account, stripped of slashes and trimmed, plus the summary
	 * source and ".png" when none is set. If no file exists there, it downloads a 60x60 scaled
	 * image of the feed url into the temp file and scales that into place. Exceptions are logged
	 * with the feed url.
	 */
	public static void downloadGoogleReaderIcon(FeedSummary feedSummary,
			String googleAccount, StoragePaths storagePaths) {
		try {
			if (feedSummary.iconPath == null) {
				feedSummary.iconPath = storagePaths.buildPath(HttpUtils
						.stripSlashes(googleAccount).trim(), feedSummary.source,
						".png");
			}
			File iconFile = new File(feedSummary.iconPath);
			if (!iconFile.exists()) {
				boolean result = HttpUtils.downloadToFile(0L,
						buildImageScalerUrl(feedSummary.feedUrl, 60, 60, true),
						storagePaths.getTempIconFile(), null, 0L, null); 
				// A download that worked but could not be decoded or scaled also sets the "noicon"
				// marker.
				if (result) {
					HttpUtils.createParentDirectories(iconFile);
					boolean scaleOk = scaleIconFile(storagePaths.getTempIconFile(), iconFile);
					if(!scaleOk) {
						feedSummary.iconPath = "noicon";
					}
				} else {
					// mark not to download again
					feedSummary.iconPath = "noicon";
				}
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG,
					ex.getMessage() + " "
							+ (feedSummary != null ? feedSummary.feedUrl : "feed is null"),
					ex);
		}
	}

	/**
	 * Adds the blog feed, flagged blogFeed; any failure from addFeed is logged at info level and
	 * never reaches the caller.
	 */
	public static void addBlogFeed(FeedStore feedStore) {
		Feed feed = new Feed(0, "ACast's Blog",
				"http://blog.example/rss.xml", null,
				"http://blog.example/", 0, 0, "acast",
				"ACast", "ACast' Blog",
				0);
		feed.blogFeed = true;
		try {
			feedStore.addFeed(feed, null);
			Logger.debug(TAG, "ACast blog feed added");
		} catch (Exception ex) {
			Logger.infoWithThrowable(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Marks the episode completed and resets its bookmark to 0, persists the state, then has the
	 * listener reload state and redraw; a null episode is ignored.
	 */
	public static void markItemCompleted(FeedStore feedStore, Episode item,
			SelectionListener selectionListener) {
		if (item != null) {
			item.completed = true;
			item.bookmarkPosition = 0;
			feedStore.updateFeedItemState(item);
			if (selectionListener != null) {
				selectionListener.loadState(false);
				selectionListener.updateViews();
			}
		}
	}

	/**
	 * Releases the player controller if given, then the icon cache callbacks and status drawables;
	 * those two are static instances, so this affects every screen using them.
	 */
	public static void releaseResources(PlayerController playerCtrl) {
		if (playerCtrl != null) {
			playerCtrl.release();
		}
		IconCache.INSTANCE.releaseCallbacks();
		StatusIconFactory.instance.releaseDrawables();
	}

	/**
	 * Terminates the worker through releaseTask, then releases the same shared icon resources as
	 * the PlayerController overload.
	 */
	public static void releaseResources(Worker task) {
		releaseTask(task);
		IconCache.INSTANCE.releaseCallbacks();
		StatusIconFactory.instance.releaseDrawables();
	}

	/**
	 * A null task is ignored.
	 */
	public static void releaseTask(Worker task) {
		if (task != null) {
			task.terminate();
		}
	}

	/**
	 * Applies first-run choices. A null Boolean means the question was not answered and leaves its
	 * settings untouched. wifiOnly sets the download, stream and update Wi-Fi limits together.
	 * autoDownload writes only when true. Preferences are committed before any feed is added.
	 */
	public static void applyInitialSettings(Boolean wifiOnly, Boolean scheduled,
			Boolean autoDownload, Boolean exampleFeeds,
			Context context, FeedStore feedStore, SharedPreferences sharedPreferences) {
		Editor editor = null;
		// The update time is read before any change and is passed to scheduleUpdates below; it
		// must parse as an integer.
		int updateTime = Integer
				.parseInt(sharedPreferences
						.getString(
								context
										.getString(R.string.UPDATETIME_key),
								"0"));
		if (wifiOnly != null) {
			editor = sharedPreferences.edit();
			editor.putBoolean(context
					.getString(R.string.ONLYWIFIDOWNLOAD_key),
					wifiOnly.booleanValue());
			editor.putBoolean(context
					.getString(R.string.ONLYWIFISTREAM_key),
					wifiOnly.booleanValue());
			editor.putBoolean(context
					.getString(R.string.ONLYWIFIUPDATE_key),
					wifiOnly.booleanValue());
		}

		if (scheduled != null) {
			if (editor == null) {
				editor = sharedPreferences.edit();
			}
			int scheduleinterval;
			// Choosing scheduled updates gives a 240-minute (4-hour) update interval, and refusing
			// stores 0. A null Boolean leaves the related settings untouched.
			if (scheduled.booleanValue()) {
				scheduleinterval = 240;
			} else {
				scheduleinterval = 0;
			}
			editor.putString(context
					.getString(R.string.SCHEDULEDUPDATE_key),
					"" + scheduleinterval);
			// Schedules right away with the new interval, 0 when refused, before the commit below.
			PreferenceEdit.scheduleUpdates(context,
					scheduleinterval, updateTime);
		}

		if (autoDownload != null) {
			if (autoDownload.booleanValue()) {
				if (editor == null) {
					editor = sharedPreferences.edit();
				}
				editor
						.putString(
								context
										.getString(R.string.AUTODOWNLOADITEMS_key),
								"1");
			}
		}

		{
			if (editor != null) {
				editor.commit();
			}
		}
		
		// Adds five example feeds, each in its own try so one failure does not stop the rest, then
		// starts a full update. With scheduled also true, updateAllFeeds runs a second time below.
		if (exampleFeeds != null && exampleFeeds.booleanValue()) {
			try {
				feedStore.addFeed(
						new Feed(0, "Global News",
								"http://downloads.bbc.co.uk/rmhttp/"
										+ "downloadtrial/"
										+ "worldservice/summary/rss.xml",
								null, "http://www.bbc.co.uk/worldservice/programmes/newshour/",
								0, 0, "", "", "", 0), null);
			} catch (AcastException ex) {
				Logger.infoWithThrowable(TAG, ex.getMessage(), ex);
			}

			try {
				feedStore.addFeed(
						new Feed(0, "this WEEK in TECH",
								"http://leoville.tv/podcasts/twit.xml",
								null, "http://twit.tv/twit",
								0, 0, "", "", "", 0), null);
			} catch (AcastException ex) {
				Logger.infoWithThrowable(TAG, ex.getMessage(), ex);
			}

			try {
				feedStore.addFeed(
						new Feed(0, "ESPN Radio Daily",
								"http://podcast.com/show/798/rss", null, 
								"espnradio.com", 
								0, 0, "", "", "", 0), null);
			} catch (AcastException ex) {
				Logger.infoWithThrowable(TAG, ex.getMessage(), ex);
			}
			try {
				feedStore.addFeed(
						new Feed(0, "The Economist",
								"http://feeds.feedburner.com/economist/audio_all",
								null, "www.economist.com",
								0, 0, "", "", "", 0), null);
			} catch (AcastException ex) {
				Logger.infoWithThrowable(TAG, ex.getMessage(), ex);
			}
			try {
				feedStore.addFeed(new Feed(0,
						"Dilbert Most Popular Strips",
						"http://feeds.dilbert.com/DilbertMostPopular?format=xml",
						null, "dilbert.com", 0, 0, "", "", "", 0), null);
			} catch (AcastException ex) {
				Logger.infoWithThrowable(TAG, ex.getMessage(), ex);
			}
			
			MainService.updateAllFeeds(context, true);
		}

		if (scheduled != null && scheduled.booleanValue()) {
			MainService.updateAllFeeds(context, true);				
		}
	}

	/**
	 * Shuffles in place. Each position i swaps with a random index in [0, n), so n swaps in all;
	 * for example, with n=3, i=0 and newIndex 2 swap the first and last items. A newIndex equal to
	 * i leaves that slot unchanged, and a null list is ignored.
	 */
	public static void shuffleItems(List items, Random random) {
		if (items != null) {
			for (int i = 0, n = items.size(); i < n; i++) {
				int newIndex = random.nextInt(n);
				Episode current = (Episode) items.get(i);
				Episode other = (Episode) items.get(newIndex);
				items.set(newIndex, current);
				items.set(i, other);
			}
		}
	}

	/**
	 * Consumes only the back key and sends it to the host StartupActivity's goBack, so the
	 * activity must be or be hosted by a StartupActivity. Other keys return false for default
	 * handling.
	 */
	public static boolean handleKeyDown(Activity activity, int keyCode) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StartupActivity startupActivity = getStartupActivity(activity);
			startupActivity.goBack();
			
			result = true;
		}
		return result;
	}

	/**
	 * Returns true unless the store throws, in which case it logs, shows a toast and returns
	 * false.
	 */
	public static boolean removeFeedSource(
			Context context, FeedStore feedStore, Feed feed) {
		boolean status = true;
		try {
			feedStore.removeFeedSource(feed.id, feed.uri);
		} catch (Exception ex) {
			status = false;
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
			AppUtils.showShortToastText(context, "Could not delete feed!");
		}
		return status;
	}

	/**
	 * Stores the icon at the storage root plus the feed uri stripped of slashes and trimmed, plus
	 * the icon file name, all sanitized. It returns true only when an icon was downloaded and
	 * scaled in this call. An existing file without forceDownload gives false, and a null iconUrl
	 * gives false at once.
	 */
	public static boolean downloadFeedIcon(Feed feed,
			boolean forceDownload, StoragePaths storagePaths) {
		boolean result = false;
		try {
			if (feed.iconUrl == null) {
				// No icon url, nothing to download
			} else {
				String url = feed.uri;
				String dir = storagePaths.getRoot();
				File file = null;
				if (url != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(dir);
					sb.append(HttpUtils.stripSlashes(url).trim());
					sb.append(IconFileNames.iconFileName);
					String path = sb.toString();
					path = HttpUtils.sanitizeFileName(path);
					file = new File(path);
				}
				// feed.icon is set before the download, so it points at the expected path even
				// when the download later fails.
				feed.icon = file.getAbsolutePath();
				// A true forceDownload forces a download even when the icon file already exists.
				if (!file.exists() || forceDownload) {
					Logger.debugFormat(TAG,
							"Downloading feed icon: {} file: {} force: {} file: {}",
							feed.iconUrl, feed.icon, forceDownload,
							file);
					boolean downloadResult = HttpUtils.downloadToFile(0L,
						buildImageScalerUrl(feed.iconUrl, 60, 60, false),
						storagePaths.getTempIconFile(), null, 0L,
						new FeedFieldsProvider(feed));
					if (downloadResult) {
						HttpUtils.createParentDirectories(file);
						result = scaleIconFile(
								storagePaths.getTempIconFile(), file);
						if (!result) {
							Logger.warn(TAG,
									"Failed to scale icon. Removing iconurl: "
											+ feed.iconUrl);
							// Clearing iconUrl on the feed object marks the icon as unavailable
							// for later code that reads it.
							feed.iconUrl = null;
						}
					} else {
						Logger.warn(TAG, "Failed to download icon. Removing iconurl: " + feed.iconUrl);
						feed.iconUrl = null;
					}
				}
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage() + " "
					+ (feed != null ? feed.title : "feed is null"), ex);
			if (feed != null) {
				feed.iconUrl = null;
			}
			result = false;
		}

		return result;
	}

	/**
	 * Clears the downloaded and partial flags and persists them first, so the episode is recorded
	 * as not downloaded even if the file cannot be deleted. It returns true only when File.delete
	 * succeeded.
	 */
	public static boolean deleteItemFile(FeedStore feedStore, Episode item) {
		boolean success = false;
		if (item != null) {
			item.downloaded = false;
			item.partial = false;
			if (feedStore != null) {
				feedStore.updateFeedItemState(item);
			}
			if (item.mediaFile != null) {
				File file = new File(item.mediaFile);
				if (file.delete()) {
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Maps menu ids from addMenus to actions. The submenu headers 2001, 2002 and 2048 count as
	 * handled with no action, and unknown ids return false. Common items use
	 * startActivityWithStartup or direct calls, while view items go through navigateTo.
	 */
	public static boolean handleMenuSelection(StartupActivity activity, int menuItemId) {
		boolean selected = true;

		// Sub menu items (common and local) and views menu items
		if (2002 == menuItemId) {
		} else if (2001 == menuItemId) {
		} else if (2048 == menuItemId) {
		}
		else if (2004 == menuItemId) {
			MainService.updateAllFeeds(activity, true);
		} else if (2005 == menuItemId) {
			MainService.downloadLatest(activity);
		} else if (2003 == menuItemId) {
			Intent intent = new Intent(activity, PreferenceEdit.class);
			startActivityWithStartup(activity, intent);
		} else if (2008 == menuItemId) {
			// Shutdown asks the service to stop and then finishes the host activity.
			MainService.requestStop(activity);
			activity.finish();
		} else if (2006 == menuItemId) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/faq")));
		} else if (2007 == menuItemId) {
			sendFeedback(activity, MediaConstants.SUPPORT_EMAILS);
		} else if (2009 == menuItemId) {
			AcastUtils.openMarketSearch(activity);
		} else if (2010 == menuItemId) {
			ChangelogDialog.showChangelogIfNeeded(activity, true);
		} else if (menuItemId == 2054) {
			Intent intent = new Intent(activity, FeedAdd.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2052) {
			Intent intent = new Intent(activity,
					DownloadQueueList.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2050) {
			Intent intent = new Intent(activity, FeedsList.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2051) {
			Intent intent = new Intent(activity, FilterList.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2053) {
			Intent intent = new Intent(activity, FeedItemPlayList.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2056) {
			Intent intent = new Intent(activity, PreferenceEdit.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2049) {
			Intent intent = new Intent(activity, MainMenu.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2055) {
			Intent intent = new Intent(activity, Player.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2057) {
			Intent intent = new Intent(activity, CategoryList.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2058) {
			Intent intent = new Intent(activity, FeedsGrid.class);
			activity.navigateTo(intent);
		} else if (menuItemId == 2059) {
			Intent intent = new Intent(activity, Alarm.class);
			activity.navigateTo(intent);
		} else {
			selected = false;
		}
		return selected;
	}

	/**
	 * Decodes the temp file, scales it to fit 60 px and writes a PNG. The quality value 80 has no
	 * effect for the lossless PNG format. Only FileNotFoundException is caught; other exceptions
	 * propagate after the finally block recycles the bitmap and closes the stream.
	 */
	private static boolean scaleIconFile(File source, File outputFile) {
		boolean result = false;
		Bitmap bm = null;
		FileOutputStream outputStream = null;
		String path = source.getAbsolutePath();
		try {
			bm = BitmapFactory.decodeFile(path);
			if (bm == null) {
				Logger.warn(TAG, "Failed to decode: " + path);
			} else {
				int width = bm.getWidth();
				int height = bm.getHeight();
				// Integer ratio of width to height, at least 1. For example, 120x40 gives ratio 3,
				// so width 60 and height 40/3 = 13. 40x100 gives ratio 0, raised to 1; only the
				// height is capped, giving 40x60. 200x200 gives ratio 1 and ends as 60x60.
				int ratio = width / height;
				if (ratio <= 0)
					ratio = 1;
				int newHeight = height;
				int newWidth = width;
				if (width > 60) {
					newWidth = 60;
					newHeight = height / ratio;
				}
				if (newHeight > 60) {
					newHeight = 60;
					newWidth = newWidth * ratio;
				}
				outputStream = new FileOutputStream(outputFile);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, newWidth,
						newHeight, false);
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80,
						outputStream);
				scaledBitmap.recycle();
				result = true;
			}
		} catch (FileNotFoundException e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		} finally {
			try {
				if (bm != null) {
					bm.recycle();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Throwable th2) {
				Logger.errorWithThrowable(TAG, th2.getMessage(), th2);
			}
		}
		return result;
	}
	

	/**
	 * Returns the activity itself when it is a StartupActivity, else its parent when that is one,
	 * else null.
	 */
	public static StartupActivity getStartupActivity(Activity activity) {
		StartupActivity startupActivity = null;
		if (activity instanceof StartupActivity) {
			startupActivity = (StartupActivity) activity;
		} else {
			Activity parent = activity.getParent();
			if (parent instanceof StartupActivity) {
				startupActivity = (StartupActivity) parent;
			}
		}
		return startupActivity;
	}

	/**
	 * Keeps the feed order; type 4 feeds pair their id with their uri, others with null. feeds and
	 * its entries must be non-null.
	 */
	public static List toFeedIconItems(List feeds) {
		List feedIconItems = new ArrayList(feeds.size());
		for (Iterator iterator = feeds.iterator(); iterator.hasNext();) {
			Feed feed = (Feed) iterator.next();
			if (feed.type == 4) {
				feedIconItems.add(new Pair(Long.valueOf(feed.id), feed.uri));
			} else {
				feedIconItems.add(new Pair(Long.valueOf(feed.id), null));
			}
		}
		return feedIconItems;
	}

	private static void openWithViewer(Activity activity, Episode item) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			String locpath = null;
			if (item.mediaFile != null && item.downloaded) {
				locpath = "file://" + item.mediaFile;
			} else {
				locpath = item.mediaUri;
			}
			Uri data = Uri.parse(locpath);
			intent.setDataAndType(data, item.mediaType);

			activity.startActivity(Intent.createChooser(intent,
					"Open with"));
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
			AppUtils.showShortToast(activity, R.string.temporaryerror);
		}
	}

	/**
	 * Asks the service to play the single episode, then opens Player for type 2, the playlist for
	 * type 1, or only a toast otherwise, the same mapping playList uses.
	 */
	private static void playItemDirect(Activity activity, Episode item,
			int playerType) {
		try {
			MainService.playEpisode(activity, item);
			if (playerType == 2) {
				Intent intent = new Intent(activity, Player.class);
				startActivityWithStartup(activity, intent);
			} else if (playerType == 1) {
				Intent intent = new Intent(activity, FeedItemPlayList.class);
				startActivityWithStartup(activity, intent);
			} else {
				AppUtils.showShortToastText(activity,
						item.title != null ? "Playing " + item.title
								: "Playing...");
			}
		} catch (Exception ex) {
			String message = ex.getMessage();
			Logger.errorWithThrowable(TAG, message != null ? message
					: ex.toString(), ex);
			AppUtils.showShortToastText(activity, "" + message);
		}
	}

	/**
	 * Shows a confirmation dialog; MultiItemDeleteListener deletes the files when the user
	 * confirms.
	 */
	public static void confirmDeleteFiles(Activity activity, FeedStore feedStore,
			List items, final SelectionListener selectionListener) {
		MultiItemDeleteListener listener = new MultiItemDeleteListener(
				items, feedStore, selectionListener, activity);
		AppUtils.showConfirmDialog(activity, listener);
	}

	/**
	 * The list is cast to Serializable for the extra and must be a serializable List
	 * implementation; position becomes "feedidpairsptr".
	 */
	public static void openFeedInfo(Activity activity, List feedidpairs,
			int position) {
		Intent intent = new Intent(activity, FeedInfo.class);
		intent.putExtra("feedidpairs", (Serializable) feedidpairs);
		intent.putExtra("feedidpairsptr", position);
		startActivityWithStartup(activity, intent);
	}

	/**
	 * Adds the all-feeds feed with a custom title; failures are logged at info level and
	 * swallowed.
	 */
	public static void addAllFeedsFeed(FeedStore feedStore) {
		Feed feed = new Feed(0, "ACast feeds (All)",
				"http://feeds.example/allfeeds", null,
				"http://blog.example/", 0, 0, "acast",
				"ACast", "ACast feeds (All)", 0);
		feed.customTitle = "ACast feeds (All)";
		try {
			feedStore.addFeed(feed, null);
		} catch (Exception ex) {
			Logger.infoWithThrowable(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Reverses markItemCompleted: clears the flag, resets the bookmark to 0, persists and
	 * refreshes the listener.
	 */
	public static void markItemNotCompleted(FeedStore feedStore, Episode item,
			SelectionListener selectionListener) {
		if (item != null) {
			item.completed = false;
			item.bookmarkPosition = 0;
			feedStore.updateFeedItemState(item);
			if (selectionListener != null) {
				selectionListener.loadState(false);
				selectionListener.updateViews();
			}
		}
	}

	/**
	 * Deletes each episode's file and resets its state, remembering the parent directory of the
	 * first episode with a local file. It then deletes the icon file and that directory;
	 * File.delete removes only an empty directory, so leftover files keep it. The feed record is
	 * removed last, so if that throws, the files are already gone and false is returned.
	 */
	public static boolean deleteFeedWithItems(Context context,
			FeedStore feedStore, Feed feed) {
		List items = feedStore.queryFeedItems(FeedStore
				.feedIdSelection(feed.id), "pubdate", Boolean.TRUE, null);
		String itemDir;
		if (items != null) {
			itemDir = null;
			for (int i = 0, n = items.size(); i < n; i++) {
				Episode item = (Episode) items.get(i);
				deleteItemFile(feedStore, item);
				if (itemDir == null) {
					itemDir = item.mediaFile != null ? new File(
							item.mediaFile).getParent() : null;
				}
			}
		} else {
			itemDir = null;
		}
		if (feed.icon != null) {
			new File(feed.icon).delete();
		}
		if (itemDir != null) {
			boolean deleted = new File(itemDir).delete();
			Logger.debug(TAG, "Deleted=" + deleted + " file=" + itemDir);
		}
		boolean status;
		try {
			feedStore.removeFeed(feed.id);
			status = true;
		} catch (AcastException ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
			AppUtils.showShortToastText(context, "Could not delete feed!");
			status = false;
		}
		return status;
	}

	/**
	 * Shows the shortcut notice as a long toast and closes the activity.
	 */
	public static void showShortcutAddedAndFinish(Activity activity) {
		AppUtils.showLongToast(activity, R.string.readdshortcut);
		activity.finish();
	}

	/**
	 * Shows a confirmation dialog; MarkCompletedClickListener marks the items when the user
	 * confirms.
	 */
	public static void confirmMarkCompleted(Activity activity, FeedStore feedStore, List items,
			SelectionListener selectionListener) {
		MarkCompletedClickListener dialog = new MarkCompletedClickListener(
				items, feedStore, selectionListener, activity);
		AppUtils.showConfirmDialog(activity, dialog);
	}

	/**
	 * Mirror of confirmMarkCompleted using MarkNotCompletedClickListener.
	 */
	public static void confirmMarkNotCompleted(Activity activity, FeedStore feedStore, List items,
			SelectionListener selectionListener) {
		MarkNotCompletedClickListener dialog = new MarkNotCompletedClickListener(
				items, feedStore, selectionListener, activity);
		AppUtils.showConfirmDialog(activity, dialog);
	}

}
