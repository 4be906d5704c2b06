/*
 * Drives the feed list screen: it builds the header and loads sort and display options, defines
 * the menus, and turns menu picks into actions on feeds. createHeaderView assigns the activity,
 * preferences, database, load task and header views that the update, menu, sorting and label
 * methods rely on, so it must run first. getSortedFeeds reads feeds and item counts from the
 * database, expands a type-2 feed into one type-4 entry per source when splitting is on, then
 * sorts by the chosen key and direction. The sort dialog, sorter, header labels and row colours
 * all share sortOptions, and service updates are hooked and unhooked through the activity's
 * listener methods.
 */
package com.welnorex.android.acast.feedlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.FeedItemList;
import com.welnorex.android.acast.activities.FeedManage;
import com.welnorex.android.acast.activities.FilterList;
import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.feed.model.ItemCounts;
import com.welnorex.podcast.HttpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedListController {

	/**
	 * One instance is kept so that stopUpdates removes the same listener that updateHeaderDates
	 * registered.
	 */
	private final ServiceListener updateListener;
	/**
	 * The four header views are found in createHeaderView and stay null until it has run.
	 */
	private TextView updateDateView;
	private TextView nextUpdateView;
	private TextView sortTextView;
	private ImageView ascendingIcon;
	private String logTag;

	/**
	 * Only stores the activity and tag; database, preferences, load task and views are filled in
	 * later by createHeaderView.
	 */
	public FeedListController(Activity context, String logTag) {
		this.updateListener = new ServiceStateListener(this);
		this.context = context;
		this.logTag = logTag;
	}

	protected Activity context;
	public MainService service;
	public FeedStore database;
	public StartupActivity activity;
	public ProgressWorker updater;
	/**
	 * Defaults here are replaced from stored settings in createHeaderView; the sort dialog,
	 * sorter, labels and row colours read this one shared object.
	 */
	public PlayerOptions sortOptions = new PlayerOptions();
	SharedPreferences prefs;

	/**
	 * A null feed only shows a toast. Type 4 entries, which getSortedFeeds builds as per-source
	 * copies sharing their parent's id, also pass their uri as source; other feeds send only the
	 * id.
	 */
	public static void openFeedList(Activity context, Feed feed) {
		if (feed == null) {
			AppUtils.showLongToastText(context, "Invalid feed!");
		} else {
			if (feed.type == 4) {
				Intent intent = new Intent(context, FeedItemList.class);
				intent.putExtra("feedid", feed.id);
				intent.putExtra("source", feed.uri);
				AcastUtils.startActivityWithStartup(context, intent);
			} else {
				Intent intent = new Intent(context, FeedItemList.class);
				intent.putExtra("feedid", feed.id);
				AcastUtils.startActivityWithStartup(context, intent);
			}
		}
	}

	/**
	 * These ids must match the branches of handleContextItem: 31 info, 43 manage, 32 update, 40
	 * filter, 33 delete, 37 browse, 42 share; with Menu.NONE order the menu follows the add calls,
	 * not the ids.
	 */
	public static void addContextMenuItems(ContextMenu menu) {
		menu.add(Menu.NONE, 31, Menu.NONE, R.string.info);
		menu.add(Menu.NONE, 43, Menu.NONE, R.string.manage);
		menu.add(Menu.NONE, 32, Menu.NONE, R.string.update);
		menu.add(Menu.NONE, 40, Menu.NONE, R.string.filter);
		menu.add(Menu.NONE, 33, Menu.NONE, R.string.delete);
		menu.add(Menu.NONE, 37, Menu.NONE, R.string.browse);
		menu.add(Menu.NONE, 42, Menu.NONE, R.string.share);
	}

	/**
	 * Ids 8, 7 and 4 go on the main menu and 9, 5 and 6 into the submenu from AcastUtils.addMenus;
	 * handleOptionsItem dispatches on the same ids. Returning true lets the menu be shown.
	 */
	public static boolean addOptionsMenuItems(Menu menu) {
		menu.add(Menu.NONE, 8, Menu.NONE, R.string.updateall).setIcon(
				android.R.drawable.ic_menu_rotate);
		menu.add(Menu.NONE, 7, Menu.NONE, R.string.playall).setIcon(
				R.drawable.small_play);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.sort).setIcon(
				android.R.drawable.ic_menu_sort_alphabetically);
		SubMenu sub = AcastUtils.addMenus(menu);
		sub.add(Menu.NONE, 9, Menu.NONE, R.string.viewtype);
		sub.add(Menu.NONE, 5, Menu.NONE, R.string.refresh);
		sub.add(Menu.NONE, 6, Menu.NONE, R.string.deleteallread);
		return true;
	}

	/**
	 * Only id 4 yields a dialog; any other id returns null. The AtomicInteger starts at the
	 * current sortKey and is one mutable holder handed to the choice list and both direction
	 * listeners, so they share the picked row; cancel gets a no-op listener.
	 */
	public final Dialog createSortDialog(final int id, Context context) {
		final AlertDialog dialog;
		switch (id) {
			case 4:
				final AtomicInteger selected = new AtomicInteger(sortOptions.sortKey);
				dialog = new AlertDialog.Builder(context).setIcon(
						android.R.drawable.ic_menu_sort_alphabetically).setTitle(R.string.sort).setSingleChoiceItems(
						R.array.feedlist_sort_values, sortOptions.sortKey, new SortSelectionListener(this, selected)).setPositiveButton(
						R.string.ascending, new AscendingSortListener(this, selected)).setNeutralButton(
						R.string.descending, new DescendingSortListener(this, selected)).setNegativeButton(
						R.string.cancel, new NoOpClickListener(this)).create();
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	public final View createHeaderView(final SelectionListener selection) {
		activity = AcastUtils.getStartupActivity(context);
		// Without a startup activity it calls showShortcutAddedAndFinish and returns null before
		// any field is set, so callers must cope with a null header.
		if (activity == null) {
			AcastUtils.showShortcutAddedAndFinish(context);
			return null;
		}
		ACastApplication appl = AcastUtils.getAcastApplication(context);
		prefs = appl.prefs;
		database = appl.database;
		updater = new FeedLoadTask(this, logTag, context, selection, selection);
		View viewAdd = context.getLayoutInflater().inflate(R.layout.feed_header, null);
		updateDateView = (TextView) viewAdd.findViewById(R.id.updatedate);
		nextUpdateView = (TextView) viewAdd.findViewById(R.id.nextupdatedate);
		sortTextView = (TextView) viewAdd.findViewById(R.id.sorttext);
		ascendingIcon = (ImageView) viewAdd.findViewById(R.id.ascendingicon);
		String[] settings = new String[] { "FEEDLISTSORT", "FEEDLISTASCENDING" };
		// Sort key and direction come from the database settings, while the display options come
		// from shared preferences.
		Map<String, String> props = database.getSettings(settings);

		sortOptions.splitGoogleReaderFeeds = prefs.getBoolean(context.getString(
				R.string.SPLITGOOGLEREADERFEED_key), false);
		// A missing or unparsable FEEDLISTSORT gives key 0, which updateSortLabels labels as date;
		// FEEDLISTASCENDING defaults to true.
		sortOptions.sortKey = HttpUtils.parseIntOrDefault(props.get(
				"FEEDLISTSORT"), 0);
		sortOptions.ascending = HttpUtils.parseBooleanOrDefault(props.get(
				"FEEDLISTASCENDING"), true);
		// An absent key yields "0", but a stored string that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		sortOptions.playerType = Integer.parseInt(prefs.getString(context.getString(
				R.string.PLAYERTYPE_key), "0"));
		sortOptions.autoQueueCount = Integer.parseInt(prefs.getString(context.getString(
				R.string.AUTOQUEUENUMBER_key), "0"));
		sortOptions.whiteBackground = prefs.getBoolean(context.getString(
				R.string.WHITEBACKGROUND_key), false);

		// An intent launched from a notification carries its id, and cancelling it removes that
		// notification; -1 means the extra is absent.
		int id = context.getIntent().getIntExtra("notificationid", -1);
		if (id != -1) {
			NotificationManager mgr = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancel(id);
		}
		return viewAdd;
	}

	public final void updateHeaderDates() {
		// Registers the listener on every call; stopUpdates removes it.
		activity.addServiceListener(updateListener);
		String[] settings = new String[] { "LASTFULLUPDATE", "LASTEXECUTEDALARM", "NEXTALARM" };
		Map<String, String> props = database.getSettings(settings);
		String lastUpdateStr = props.get("LASTFULLUPDATE");
		// A missing or unparsable LASTFULLUPDATE becomes 0 and is formatted as that instant.
		updateDateView.setText(HttpUtils.formatDate(HttpUtils.parseLongOrDefault(
				lastUpdateStr, 0L)));

		// The value is added to the calendar's MINUTE field below, so it is an interval in
		// minutes; 0 or less shows no schedule.
		int scheduledUpdate = Integer.parseInt(prefs.getString(
				context.getString(R.string.SCHEDULEDUPDATE_key), "0"));
		if (scheduledUpdate <= 0) {
			nextUpdateView.setText("No update scheduled");
		} else {
			String lastAlarmStr = props.get("LASTEXECUTEDALARM");
			String nextAlarmStr = props.get("NEXTALARM");
			long lastAlarm = HttpUtils.parseLongOrDefault(lastAlarmStr, 0L);
			long nextAlarm = HttpUtils.parseLongOrDefault(nextAlarmStr, 0L);
			// A stored next alarm later than the last executed one is shown as is; otherwise the
			// estimate is last alarm plus the interval, e.g. a last alarm at 10:00 with 60 shows
			// 11:00. With neither stored both are 0 and the estimate is the epoch plus the
			// interval.
			if (nextAlarm > lastAlarm) {
				nextUpdateView.setText(HttpUtils.formatDate(nextAlarm));
			} else {
				GregorianCalendar next = new GregorianCalendar();
				next.setTimeInMillis(lastAlarm);
				next.add(GregorianCalendar.MINUTE, scheduledUpdate);
				nextUpdateView.setText(HttpUtils.formatDate(next.getTimeInMillis()));
			}
		}
		updater.awaitReady();
	}

	/**
	 * Row states 0 (plain), 1 (loading) and 2 (no new items) each pick a shade; any other state
	 * leaves the background unchanged. The whiteBackground flag, read from WHITEBACKGROUND, selects
	 * the light palette.
	 */
	public final void setRowBackground(final View view, final int rowState) {
		// The colours are ARGB with full alpha, so the row fully covers what lies behind it.
		switch (rowState) {
			case 0:
				if (sortOptions.whiteBackground) {
					view.setBackgroundColor(Color.WHITE);
				} else {
					view.setBackgroundColor(Color.BLACK);
				}
				break;
			case 1:
				if (sortOptions.whiteBackground) {
					view.setBackgroundColor(0xFFCCCCFF);
				} else {
					view.setBackgroundColor(0xFF333300);
				}
				break;
			case 2:
				if (sortOptions.whiteBackground) {
					view.setBackgroundColor(0xFFCCCCCC);
				} else {
					view.setBackgroundColor(0xFF333333);
				}
				break;
		}
	}

	public final boolean handleContextItem(final int itemId, final int position, final Activity context, final int colOffset, final SelectionListener selection, final Feed feed, final List<?> feeds) {
		// -1 means no row was resolved, so it returns false before any branch.
		if (position == -1) {
			return false;
		}
		if (31 == itemId) {
			// colOffset removes leading rows from the list position; e.g. position 3 with offset 1
			// opens icon item 2.
			AcastUtils.openFeedInfo(context, AcastUtils.toFeedIconItems(feeds),
					position - colOffset);
			return true;
		} else if (32 == itemId) {
			// Update, filter and manage read feed fields directly, so they need a non-null feed;
			// only browse checks for null.
			MainService.updateFeed(context, feed.id);
			return true;
		} else if (40 == itemId) {
			Intent intent = new Intent(context, FilterList.class);
			intent.putExtra("feedid", feed.id);
			// Type 4 entries add their source uri, as in openFeedList.
			if (feed.type == 4) {
				intent.putExtra("source", feed.uri);
			}
			AcastUtils.startActivityWithStartup(context, intent);
			return true;
		} else if (33 == itemId) {
			AcastUtils.confirmDeleteFeed(context, database, feed, selection);
			return true;
		} else if (37 == itemId) {
			if (feed == null || feed.link == null) {
				AppUtils.showShortToastText(context, "Feed does not have a URL");
			} else {
				AppUtils.openLink(context, feed.link);
			}
			return true;
		} else if (42 == itemId) {
			AcastUtils.shareFeed(context, feed);
			return true;
		} else if (43 == itemId) {
			Intent intent = new Intent(context, FeedManage.class);
			if (feed.type == 4) {
				intent.putExtra("source", feed.uri);
			}
			intent.putExtra("feedid", feed.id);
			AcastUtils.startActivityWithStartup(context, intent);
			return true;
		}
		// Unknown ids return false so the menu event can be handled elsewhere.
		return false;
	}

	public final boolean handleOptionsItem(final MenuItem item, final Activity context) {
		int itemId = item.getItemId();
		// Shared menu ids are tried first; only when handleMenuSelection declines are the ids from
		// addOptionsMenuItems handled here, and any matched id returns true.
		if (!AcastUtils.handleMenuSelection(activity, itemId)) {
			if (4 == itemId) {
				// Id 4 is the only one createSortDialog builds a dialog for.
				context.showDialog(4);
			} else if (5 == itemId) {
				updater.awaitReady();
			} else if (9 == itemId) {
				String pref = context.getString(R.string.DEFAULTFEEDSVIEW_key);
				// The current choice is read from DEFAULTFEEDSVIEW, defaulting to 0.
				AppUtils.showChoiceDialog(context, context.getResources().getStringArray(
						R.array.defaultfeedsview), Integer.parseInt(prefs.getString(
						pref, "0")), new SortChoiceListener(this, pref, context));
			} else if (6 == itemId) {
				// The item labelled deleteallread sends message 0 and the one labelled playall
				// sends 1.
				updater.sendMessage(0);
			} else if (7 == itemId) {
				updater.sendMessage(1);
			} else if (8 == itemId) {
				MainService.updateAllFeeds(context, true);
			} else {
				return false;
			}
		}
		return true;
	}

	public final void stopUpdates() {
		// Needs createHeaderView to have run, since updater and activity are null before it.
		updater.hideProgress();
		activity.removeServiceListener(updateListener);
	}

	public final void startUpdates() {
		// Adds a new connection callback on each call.
		activity.addServiceCallback(new ServiceConnectionListener(this));
	}

	@SuppressWarnings("unchecked")
	public final List getSortedFeeds() {
		// A new list is built on every call. Counts are fetched once for all feeds with a null
		// filter and attached to plain feeds; a feed with no entry gets null counts.
		List<Feed> feeds = new ArrayList<Feed>();
		Map<Long, ItemCounts> countsByFeed = database.getItemCountsByFeed((Long) null);
		for (Feed feed : (List<Feed>) database.getFeeds(true)) {
			// Google Reader feeds may be split into one entry per source feed
			if (feed.type == 2 && sortOptions.splitGoogleReaderFeeds) {
				// Each source becomes a type 4 copy. It keeps the parent's id, onlyWifi, onlyCharging
				// and diskUsage, and takes its title, link, lastTitle and counts from the source. Its
				// uri holds the source.
				Map<String, ItemCounts> bySource = database.getItemCountsBySource(
						feed.id, null);
				for (FeedSummary ext : (Collection<FeedSummary>)
						database.getGoogleReaderFeedsOf(feed.id).values()) {
					Feed extfeed = new Feed();
					extfeed.title = ext.getDisplayTitle();
					extfeed.category = ext.labels;
					extfeed.onlyWifi = feed.onlyWifi;
					extfeed.onlyCharging = feed.onlyCharging;
					extfeed.icon = ext.iconPath;
					extfeed.customTitle = null;
					extfeed.id = feed.id;
					extfeed.link = ext.link;
					extfeed.completed = feed.completed;
					extfeed.lastTitle = ext.lastTitle;
					extfeed.pubDate = ext.lastUpdate;
					extfeed.lastDownloaded = feed.lastDownloaded;
					extfeed.customTitle = ext.getDisplayTitle();
					extfeed.uri = ext.source;
					extfeed.type = 4;
					extfeed.updatedAlarm = ext.updateAlarm;
					extfeed.diskUsage = feed.diskUsage;
					extfeed.author = feed.author;
					extfeed.extra = feed.extra;
					extfeed.inactive = ext.inactive;
					// Per-source counts are looked up by source, so a source with no entry gets
					// null counts.
					extfeed.counts = bySource.get(ext.source);
					feeds.add(extfeed);
				}
			} else {
				feed.counts = countsByFeed.get(feed.id);
				feeds.add(feed);
			}
		}
		// Keys 0 and 1 use their comparator when ascending and its reverse otherwise; keys 2 to 4
		// are the other way round. Collections.sort is stable, so equal feeds keep database order,
		// and an unknown key only logs and leaves that order.
		int sort = sortOptions.sortKey;
		boolean ascending = sortOptions.ascending;
		if (sort == 0) {
			if (ascending) {
				java.util.Collections.sort(feeds, FeedUtils.reverseDateComparator);
			} else {
				java.util.Collections.sort(feeds, Collections.reverseOrder(
						FeedUtils.reverseDateComparator));
			}
		} else if (1 == sort) {
			if (ascending) {
				java.util.Collections.sort(feeds, FeedUtils.nameComparator);
			} else {
				java.util.Collections.sort(feeds, Collections.reverseOrder(
						FeedUtils.nameComparator));
			}
		} else if (2 == sort) {
			if (ascending) {
				java.util.Collections.sort(feeds, Collections.reverseOrder(
						FeedUtils.sequenceComparator));
			} else {
				java.util.Collections.sort(feeds, FeedUtils.sequenceComparator);
			}
		} else if (3 == sort) {
			if (ascending) {
				java.util.Collections.sort(feeds, Collections.reverseOrder(
						FeedUtils.ratingComparator));
			} else {
				java.util.Collections.sort(feeds, FeedUtils.ratingComparator);
			}
		} else if (4 == sort) {
			if (ascending) {
				java.util.Collections.sort(feeds, Collections.reverseOrder(
						FeedUtils.categoryComparator));
			} else {
				java.util.Collections.sort(feeds, FeedUtils.categoryComparator);
			}
		} else {
			Logger.warn(logTag, "sort unknown: " + sort);
		}
		return feeds;
	}

	public final void updateSortLabels() {
		// A key outside 0 to 4 leaves the previous label text in place.
		if (sortOptions.sortKey == 0) {
			sortTextView.setText(R.string.date);
		} else if (sortOptions.sortKey == 2) {
			sortTextView.setText(R.string.size);
		} else if (sortOptions.sortKey == 1) {
			sortTextView.setText(R.string.title);
		} else if (sortOptions.sortKey == 3) {
			sortTextView.setText(R.string.rating);
		} else if (sortOptions.sortKey == 4) {
			sortTextView.setText(R.string.category);
		}
		// When ascending is true, the down arrow is shown.
		if (sortOptions.ascending) {
			ascendingIcon.setImageResource(android.R.drawable.arrow_down_float);
		} else {
			ascendingIcon.setImageResource(android.R.drawable.arrow_up_float);
		}
	}

	public final void saveSortSettings() {
		// Saving is handed to SaveSortSettingsTask through the load task's post, so
		// createHeaderView must have created that task.
		updater.post(new SaveSortSettingsTask(this));
	}
}
