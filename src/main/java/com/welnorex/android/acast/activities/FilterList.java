/*
 * Shows episodes from the store that pass a filter made of flags, a feed, a category, a sort order
 * and a row limit, and runs play, queue, download, delete and mark actions on them. onCreate reads
 * the last filter from store settings, builds the feed and category maps and wires six memory
 * toggles, then lets an intent override the feed. A refresh goes in two steps: loadState queries
 * the store and hands the rows to the adapter as pending items, and updateViews shows them with
 * the filter icons and the sort and limit labels. Both steps do nothing until service is set. The
 * sort, filter and search dialogs and the menu tasks receive this activity, and filterState is the
 * state they all share.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.FeedSettings;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.common.ThreeStateImageButton;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.ItemListAdapter;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.PairFactory;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterList extends Activity implements KeyHandler, SelectionListener {
   private static final String TAG = FilterList.class.getSimpleName();
   /**
    * sortPosition indexes this array, so it must stay within 0..12. The default of 3 selects "50".
    * "None" is not a number, so the limit parse in loadState uses its Integer.MAX_VALUE fallback
    * for it.
    */
   private static String[] limitOptions = { "None", "10", "25", "50", "100", "200", "500", "1000", "1", "2", "3", "4", "5" };

   /**
    * Fields without private are package-visible, so classes in this package that are given this
    * activity can reach them; loadState, updateViews and onPrepareDialog all read this one.
    */
   FilterState filterState = new FilterState();
   FilterListViews views = new FilterListViews();
   /**
    * Filled by AcastUtils.loadPlayerSettings in onCreate; its playerType and autoQueueSize go into
    * every play call in this activity.
    */
   FeedSettings listState = new FeedSettings();

   SharedPreferences prefs;
   private StartupActivity startup;
   /**
    * Passed to the play, download and play-state calls; while it is null, loadState and
    * updateViews return false and change nothing.
    */
   MainService service;

   /**
    * Gives each context action the episode at a row through getItem, and its items list feeds play
    * all, queue all and the info screen.
    */
   ItemListAdapter adapter;
   FeedStore store;

   /**
    * Row to use for the next context action instead of the menu's own row; -1 means none.
    * onContextItemSelected uses it once, and onContextMenuClosed clears it.
    */
   int pendingPosition = -1;

   private NotificationManager notificationManager;
   /**
    * A single instance for the activity's lifetime, so onPause removes exactly the listener that
    * onResume added.
    */
   private final ServiceListener serviceListener = new FilterPlaybackListener(this);
   /**
    * Maps a category name to the list passed to getFeedItemsByFilter as its category argument; its
    * keys plus "All" fill the filter dialog's category spinner.
    */
   private Map categoriesByName;
   /**
    * volatile so a thread reading either field sees the latest map reference that loadFeeds
    * assigned.
    */
   private volatile Map feedIdByName, feedNameById;

   /**
    * Runs the posted menu tasks and the auto refresh; onDestroy releases it.
    */
   ProgressWorker taskRunner = new ProgressWorker(TAG, this, this, true);

   /**
    * Reads a filter state from its comma separated form: feed, category, limit, sort, ascending and the filter flags.
    */
   static FilterState parseFilterState(final String value) {
      // Null input gives null. The first five fields are indexed without a length check, so the
      // value needs at least five comma-separated parts, and a non-numeric sort field falls back
      // to 0. Flag parts past 22 are ignored, and missing ones keep the value a new FilterState
      // gives them. Example: "Feed,News,8,1,true,true" sets language "Feed", source "News",
      // sortPosition 8 (limit "1"), sortMode 1, sortDescending true and flags[0] true.
      FilterState state;

      if (value != null) {
         state = new FilterState();
         final String[] parts = value.split(",");
         state.language = parts[0];
         state.source = parts[1];
         state.sortPosition = HttpUtils.parseIntOrDefault(parts[2], 0);
         state.sortMode = HttpUtils.parseIntOrDefault(parts[3], 0);
         state.sortDescending = HttpUtils.parseBooleanOrDefault(parts[4], false);
         final int flagCount = parts.length - 5;

         for (int i = 0; i < 22 && i < flagCount; i++) {
            state.flags[i] = HttpUtils.parseBooleanOrDefault(parts[i + 5], false);
         }
      } else {
         state = null;
      }

      return state;
   }

   /**
    * Writes a filter state in the comma separated form read by parseFilterState.
    */
   static String formatFilterState(final FilterState state) {
      // Null gives null. A null language or source is written as an empty field, which
      // parseFilterState reads back as an empty string, not null. Exactly 22 flags follow with no
      // trailing comma, so flags must hold at least 22 entries. Example: null names, sortPosition
      // 3, sortMode 0 and sortDescending false give ",,3,0,false," followed by the 22 flag values.
      String result;

      if (state != null) {
         final StringBuilder builder = new StringBuilder();
         builder.append(state.language != null ? state.language : "").append(',');
         builder.append(state.source != null ? state.source : "").append(',');
         builder.append(state.sortPosition).append(',');
         builder.append(state.sortMode).append(',');
         builder.append(state.sortDescending).append(',');

         for (int i = 0; i < 22; i++) {
            builder.append(state.flags[i]);

            if (i < 21) {
               builder.append(',');
            }
         }

         result = builder.toString();
      } else {
         result = null;
      }

      return result;
   }

   /**
    * A missing feedid extra reads as -1 and leaves the filter untouched. Otherwise category, flags
    * and genre are reset, and language is looked up in feedNameById with a pair built from the id
    * and the source extra. These are the extras the viewfeed context action sets. onCreate calls
    * this last so an intent overrides the cached settings; nothing is reloaded here.
    */
   private void applyIntent(final Intent intent) {
      long id = intent.getLongExtra("feedid", -1);

      if (id != -1) {
         final String feedTitle = intent.getStringExtra("source");
         Pair entry = PairFactory.create(id, feedTitle);

         filterState.language = (String) feedNameById.get(entry);
         filterState.source = null;
         filterState.flags = HttpUtils.parseBooleanList(null);
         filterState.genre = null;
      }
   }

   /**
    * The three arrays are parallel and indexed 0 to 5 by setupToggle: the settings key of the
    * label, the key given to both click listeners, and the label used when none is stored.
    */
   private static final String[] menuNameKeys = new String[] { "M1NAME", "M2NAME", "M3NAME", "M4NAME", "M5NAME", "M6NAME" };
   private static final String[] menuKeys = new String[] { "M1", "M2", "M3", "M4", "M5", "M6" };
   private static final String[] menuDefaults = new String[] { "M1", "M2", "M3", "M4", "M5", "M6" };

   /**
    * All three texts get the same label, so it stays the same whether the toggle is checked or
    * not. Only the first numButtons toggles are shown: with numButtons 2, indexes 0 and 1 are
    * visible and 2 to 5 are GONE, and the stored default of 0 hides all six.
    */
   private void setupToggle(final ToggleButton toggle, final Map settings, final int index, final int numButtons) {
      final String menuLabel = HttpUtils.coalesce((String) settings.get(menuNameKeys[index]), menuDefaults[index]);
      toggle.setText(menuLabel);
      toggle.setTextOff(menuLabel);
      toggle.setTextOn(menuLabel);
      toggle.setOnClickListener(new FilterLoadClickListener(this, menuKeys[index]));
      toggle.setOnLongClickListener(new StoreFilterLongClickListener(this, toggle, menuNameKeys[index], menuKeys[index]));
      toggle.setVisibility(index < numButtons ? View.VISIBLE : View.GONE);
   }

   /**
    * At most one toggle ends up checked, the one whose key equals buttonName. A null or any other
    * name, as the filter context action passes, unchecks all six.
    */
   final void checkButtons(final String buttonName) {
      views.memoryToggle1.setChecked("M1".equals(buttonName));
      views.memoryToggle2.setChecked("M2".equals(buttonName));
      views.memoryToggle3.setChecked("M3".equals(buttonName));
      views.memoryToggle4.setChecked("M4".equals(buttonName));
      views.memoryToggle5.setChecked("M5".equals(buttonName));
      views.memoryToggle6.setChecked("M6".equals(buttonName));
   }

   void loadFeeds() {
      final String uncategorized = getString(R.string.uncategorized);
      // categoriesByName is assigned directly, unlike the two feed maps below.
      categoriesByName = store.getFeedIdsByCategory(uncategorized);
      // Built aside and then swapped in: the list's worker reads the maps while a service event rebuilds them.
      final Map idByName = new HashMap();
      final Map nameById = new HashMap();

      final List<Pair> entries = store.getAllFeeds();

      for (Pair entry : entries) {
         // If two feeds share a title, idByName keeps the value of the entry that getAllFeeds
         // lists later, while nameById still holds both.
         idByName.put(entry.second, entry.first);
         nameById.put(entry.first, entry.second);
      }
      feedIdByName = idByName;
      feedNameById = nameById;
   }

   @Override
   protected void onCreate(final Bundle icicle) {
      super.onCreate(icicle);
      startup = AcastUtils.getStartupActivity(this);

      // Without a startup activity the activity finishes before any field is set. Android then
      // goes straight to onDestroy, which needs only taskRunner, and that is built with the
      // object.
      if (startup == null) {
         AcastUtils.showShortcutAddedAndFinish(this);
         return;
      }

      final ACastApplication application = AcastUtils.getAcastApplication(this);
      prefs = application.prefs;
      store = application.database;
      prefs.registerOnSharedPreferenceChangeListener(new FilterPrefsListener(this));
      AcastUtils.loadPlayerSettings(this, null, listState, prefs);

      setContentView(R.layout.sorted_list);
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // The maps must exist before the filter dialog or any query reads them.
      loadFeeds();
      views.iconView = (ImageView) findViewById(R.id.ascending);
      views.filterIcons[0] = (ImageView) findViewById(R.id.filtericon0);
      views.filterIcons[1] = (ImageView) findViewById(R.id.filtericon1);
      views.filterIcons[2] = (ImageView) findViewById(R.id.filtericon2);
      views.filterIcons[3] = (ImageView) findViewById(R.id.filtericon3);
      views.filterIcons[4] = (ImageView) findViewById(R.id.filtericon4);
      views.filterIcons[5] = (ImageView) findViewById(R.id.filtericon5);
      // Integer.parseInt throws on a non-numeric stored value; a missing one means no memory
      // button is shown.
      int numButtons = Integer.parseInt(prefs.getString(getString(R.string.FILTERMEMORYBUTTONS_key), "0"));
      // All twelve settings come from one getSettings call and serve both the toggle labels and
      // the initial filter.
      final String keys[] = { menuNameKeys[0], menuNameKeys[1], menuNameKeys[2], menuNameKeys[3], menuNameKeys[4], menuNameKeys[5], "FILTER", "FILTERFEED", "FILTERCATEGORY", "SORT", "ASCENDING", "LIMIT" };
      final Map cachedValues = store.getSettings(keys);
      views.memoryToggle1 = (ToggleButton) findViewById(R.id.m1);
      setupToggle(views.memoryToggle1, cachedValues, 0, numButtons);
      views.memoryToggle2 = (ToggleButton) findViewById(R.id.m2);
      setupToggle(views.memoryToggle2, cachedValues, 1, numButtons);
      views.memoryToggle3 = (ToggleButton) findViewById(R.id.m3);
      setupToggle(views.memoryToggle3, cachedValues, 2, numButtons);
      views.memoryToggle4 = (ToggleButton) findViewById(R.id.m4);
      setupToggle(views.memoryToggle4, cachedValues, 3, numButtons);
      views.memoryToggle5 = (ToggleButton) findViewById(R.id.m5);
      setupToggle(views.memoryToggle5, cachedValues, 4, numButtons);
      views.memoryToggle6 = (ToggleButton) findViewById(R.id.m6);
      setupToggle(views.memoryToggle6, cachedValues, 5, numButtons);
      views.listView = (ListView) findViewById(R.id.list);
      adapter = new ItemListAdapter(TAG, getResources(), getLayoutInflater(), store, true);
      views.listView.setAdapter(adapter);
      views.titleView = (TextView) findViewById(R.id.sort);
      views.subtitleView = (TextView) findViewById(R.id.limit);
      views.listView.setOnCreateContextMenuListener(this);
      views.listView.setOnItemClickListener(new FilterItemClickListener(this));
      AcastUtils.attachKeyListener(views.listView, adapter);
      final Class clazz = AcastUtils.getDefaultFeedsViewClass(this, prefs);
      AcastUtils.attachTouchListener(views.listView, this, clazz);
      // FILTER replaces the flags only when it is stored. SORT defaults to 0, the ASCENDING
      // setting defaults to true and goes into sortDescending, and LIMIT defaults to 3.
      String cached = (String) cachedValues.get("FILTER");
      if (cached != null) filterState.flags = HttpUtils.parseBooleanList(cached);
      filterState.language = (String) cachedValues.get("FILTERFEED");
      filterState.source = (String) cachedValues.get("FILTERCATEGORY");
      filterState.sortMode = HttpUtils.parseIntOrDefault((String) cachedValues.get("SORT"), 0);
      filterState.sortDescending = HttpUtils.parseBooleanOrDefault((String) cachedValues.get("ASCENDING"), true);
      filterState.sortPosition = HttpUtils.parseIntOrDefault((String) cachedValues.get("LIMIT"), 3);
      startup.addServiceCallback(new FilterServiceConnection(this));
      applyIntent(getIntent());
   }

   @Override
   protected void onStop() {
      super.onStop();
      adapter.reset();
   }

   /**
    * Reloads the filtered items from the store when requested.
    */
   @Override
   public final boolean loadState(final boolean callback) {
      List<Episode> items;

      if (service == null) return false;

      // With callback false or no store, nothing is queried and true is still returned. feedId
      // stays -1 and feedTitle null when language has no entry in feedIdByName.
      if (callback && store != null) {
         Pair entry = null;
         String feedTitle = null;
         long feedId = -1;

         if (feedIdByName != null) {
            entry = (Pair) feedIdByName.get(filterState.language);

            if (entry != null) {
               final Long feedKey = (Long) entry.first;
               feedId = feedKey != null ? feedKey.longValue() : -1;
               feedTitle = (String) entry.second;
            }
         }

         try {
            // The limit is limitOptions at sortPosition, so position 4 gives 100 and position 8
            // gives 1. A source that is not a key of categoriesByName, null included, passes null
            // as the category list. On an exception the error is logged and setPendingItems is
            // skipped.
            items = store.getFeedItemsByFilter(filterState.flags, feedId, feedTitle, filterState.genre, (List) categoriesByName.get(filterState.source), ItemListAdapter.getSortOrder(filterState.sortMode), Boolean.valueOf(filterState.sortDescending), HttpUtils.parseIntOrDefault(limitOptions[filterState.sortPosition], Integer.MAX_VALUE));
            adapter.setPendingItems(items);
         } catch (Exception e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
         }

         // Cleared after every query, failed or not, so a genre narrows only one load.
         filterState.genre = null;

         // Auto refresh goes on only while loadDownloadQueue returns true; otherwise
         // stopAutoRefresh is called.
         if (adapter.loadDownloadQueue(service)) {
            taskRunner.resetInterval();
         } else {
            taskRunner.stopAutoRefresh();
         }
         adapter.loadPlayState(service);
      }

      return true;
   }

   public final void scheduleRefresh() {
      // Uses the same worker as the menu tasks, so this runs in turn with them.
      taskRunner.post(new FilterParamsTask(this));
   }

   @Override
   public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
      // These ids 22 to 32 are the values onContextItemSelected tests, so both lists must change
      // together; the order of the add calls sets the order shown.
      menu.add(0, 22, 0, R.string.play);
      menu.add(0, 31, 0, R.string.playall);
      menu.add(0, 23, 0, R.string.queue);
      menu.add(0, 24, 0, R.string.download);
      menu.add(0, 25, 0, R.string.info);
      menu.add(0, 26, 0, R.string.delete);
      menu.add(0, 30, 0, R.string.filter);
      menu.add(0, 27, 0, R.string.markread);
      menu.add(0, 28, 0, R.string.markunread);
      menu.add(0, 29, 0, R.string.viewfeed);
      menu.add(0, 32, 0, R.string.share);
   }

   @Override
   public boolean onContextItemSelected(final MenuItem item) {
      // pendingPosition wins over the menu's row and is used once. Example: pendingPosition 4 with
      // a menu row of 7 acts on row 4 and resets it to -1, while pendingPosition -1 with row 7
      // uses 7. If neither is known, position stays -1 and the item goes to super.
      int position = pendingPosition;
      final AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      final int menuId = item.getItemId();

      if (pendingPosition == -1 && itemInfo != null) {
         position = itemInfo.position;
      } else {
         pendingPosition = -1;
      }

      if (position != -1) {
         // Each play-style action reloads the adapter's play state from the service and then calls
         // refreshLater.
         if (22 == menuId) {
            final Episode item2 = adapter.getItem(position);
            AcastUtils.playItem(this, item2, listState.playerType);
            adapter.loadPlayState(service);
            taskRunner.refreshLater();
            return true;
         }

         if (31 == menuId) {
            // Plays from the chosen row through the adapter's whole list, using autoQueueSize and
            // playerType from the player settings.
            AcastUtils.playItems(this, service, position, adapter.items, listState.autoQueueSize, listState.playerType);
            adapter.loadPlayState(service);
            taskRunner.refreshLater();
            return true;
         }

         if (23 == menuId) {
            final Episode item2 = adapter.getItem(position);
            MainService.enqueueEpisode(this, item2);
            adapter.loadPlayState(service);
            taskRunner.refreshLater();
            return true;
         }

         if (24 == menuId) {
            final Episode item2 = adapter.getItem(position);
            AcastUtils.downloadItem(this, service, adapter, item2, taskRunner, true);
            return true;
         }

         if (25 == menuId) {
            AcastUtils.openFeedItemInfo(this, adapter.items, position);
            return true;
         }

         if (26 == menuId) {
            final Episode episode = adapter.getItem(position);
            AcastUtils.confirmDeleteFile(this, store, episode, this);
            return true;
         }

         if (30 == menuId) {
            // Narrows the filter to this episode's feed and clears the flags and category.
            // checkButtons(null) unchecks every memory toggle because the state now differs from
            // whatever was loaded. A null episode changes nothing, yet the selection still counts
            // as handled.
            final Episode episode = adapter.getItem(position);

            if (episode != null) {
               final Pair entry = PairFactory.create(episode.feedId, episode.source);
               filterState.language = (String) feedNameById.get(entry);
               filterState.flags = HttpUtils.parseBooleanList(null);
               filterState.source = null;
               checkButtons(null);
               taskRunner.awaitReady();
            }

            return true;
         }

         if (27 == menuId) {
            final Episode episode = adapter.getItem(position);
            AcastUtils.markItemCompleted(store, episode, this);
            return true;
         }

         if (28 == menuId) {
            final Episode episode = adapter.getItem(position);
            AcastUtils.markItemNotCompleted(store, episode, this);
            return true;
         }

         if (29 == menuId) {
            final Intent intent = new Intent(this, FeedItemList.class);
            final Episode episode = adapter.getItem(position);
            intent.putExtra("feedid", episode.feedId);
            // The source extra is added only when the episode has a non-empty source.
            final String source = episode.source;

            if (!HttpUtils.isNullOrEmpty(source)) {
               intent.putExtra("source", source);
            }

            AcastUtils.startActivityWithStartup(this, intent);
            return true;
         }

         if (32 == menuId) {
            final Episode episode = adapter.getItem(position);
            AcastUtils.shareFeedItem(this, episode);
            return true;
         }
      }

      // Reached for ids not listed above or when no row is known.
      return super.onContextItemSelected(item);
   }

   @Override
   public void onContextMenuClosed(final Menu menu) {
      super.onContextMenuClosed(menu);
      // A menu closed without a choice leaves no tapped row for the next long press.
      pendingPosition = -1;
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Paired with onResume, so the listener is registered only while the activity is in the
      // foreground.
      startup.removeServiceListener(serviceListener);
      taskRunner.hideProgress();
   }

   @Override
   protected void onNewIntent(final Intent intent) {
      super.onNewIntent(intent);
      // onResume follows this call and runs taskRunner.awaitReady, the same call made after the
      // other filter changes in this class.
      applyIntent(intent);
   }

   @Override
   protected void onResume() {
      super.onResume();
      startup.addServiceListener(serviceListener);
      taskRunner.awaitReady();
      // Clears the notification posted under R.id.scheduleicon each time the list comes back into
      // view.
      notificationManager.cancel(R.id.scheduleicon);
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      // Ids 2, 13 and 3 are top-level items, and the rest go into the submenu from
      // AcastUtils.addMenus. onOptionsItemSelected opens dialogs 2, 3 and 12 under the same
      // numbers as their menu ids.
      menu.add(0, 2, 0, R.string.filter).setIcon(R.drawable.funnel);
      menu.add(0, 13, 0, R.string.playall).setIcon(R.drawable.small_play);
      menu.add(0, 3, 0, R.string.sort).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
      final SubMenu m = AcastUtils.addMenus(menu);
      m.add(0, 4, 0, R.string.refresh);
      m.add(0, 8, 0, R.string.deleteallread);
      m.add(0, 5, 0, R.string.markallread);
      m.add(0, 7, 0, R.string.markallunread);
      m.add(0, 9, 0, R.string.deleteall);
      m.add(0, 10, 0, R.string.downloadall);
      m.add(0, 11, 0, R.string.queueall);
      m.add(0, 12, 0, R.string.search);
      return true;
   }

   @Override
   protected Dialog onCreateDialog(final int id) {
      Dialog d = null;

      // Activity creates each managed dialog once per id and keeps it, so what is built here stays
      // as it was at the first showing; onPrepareDialog restores the filter dialog's selections
      // each time.
      if (3 == id) {
         // Shared by the choice listener and the ascending and descending buttons of this one
         // dialog.
         final AtomicInteger value = new AtomicInteger(0);
         final AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
         builder.setTitle(R.string.sort);
         builder.setSingleChoiceItems(R.array.sort_values, filterState.sortMode, new SortChoiceListener(this, value));
         builder.setPositiveButton(R.string.ascending, new SortAscendingListener(this, value));
         builder.setNeutralButton(R.string.descending, new SortDescendingListener(this, value));
         builder.setNegativeButton(R.string.cancel, new FilterDismissListener(this));
         d = builder.create();
      } else if (2 == id) {
         final LayoutInflater factory = LayoutInflater.from(this);
         final View view = factory.inflate(R.layout.threestatedialog, null);
         final ThreeStateImageButton downloaded = (ThreeStateImageButton) view.findViewById(R.id.downloaded);
         final ThreeStateImageButton completed = (ThreeStateImageButton) view.findViewById(R.id.completed);
         final ThreeStateImageButton bookmarked = (ThreeStateImageButton) view.findViewById(R.id.bookmarked);
         final ThreeStateImageButton favorite = (ThreeStateImageButton) view.findViewById(R.id.favorite);
         final ThreeStateImageButton partial = (ThreeStateImageButton) view.findViewById(R.id.partial);
         final Spinner type = (Spinner) view.findViewById(R.id.type);
         final ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.types, android.R.layout.simple_spinner_item);
         typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         type.setAdapter(typeAdapter);
         final Spinner limit = (Spinner) view.findViewById(R.id.limit);
         final ArrayAdapter<String> limitAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, limitOptions);
         limitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         limit.setAdapter(limitAdapter);
         final Spinner feed = (Spinner) view.findViewById(R.id.feed);
         // Lists every feed title plus "All". The order comes from alternateItemComparator, so
         // "All" need not be first, and later loadFeeds calls don't change this list because the
         // dialog is kept.
         final List<String> sorted = new ArrayList<String>(feedIdByName.size());
         sorted.addAll(feedIdByName.keySet());
         sorted.add("All");
         Collections.sort(sorted, AcastUtils.alternateItemComparator);
         final ArrayAdapter<String> feedAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, sorted);
         feedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         feed.setAdapter(feedAdapter);
         final Spinner category = (Spinner) view.findViewById(R.id.category);
         final List<String> categories = new ArrayList<String>(categoriesByName.size());
         // Built the same way from the category names; onPrepareDialog falls back to position 0
         // when the current category is not listed.
         categories.addAll(categoriesByName.keySet());
         categories.add("All");
         Collections.sort(categories, AcastUtils.alternateItemComparator);
         final ArrayAdapter<String> catAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categories);
         catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         category.setAdapter(catAdapter);
         final AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_search);
         builder.setTitle(R.string.filter);
         builder.setView(view);
         // The apply listener receives every control of this view.
         builder.setPositiveButton(R.string.ok, new FilterApplyListener(this, partial, favorite, bookmarked, completed, downloaded, type, limit, feed, category));
         builder.setNegativeButton(R.string.cancel, new SortCancelListener(this));
         d = builder.create();
      } else if (12 == id) {
         final LayoutInflater factory = LayoutInflater.from(this);
         final View view = factory.inflate(R.layout.searchdialog, null);
         final AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setIcon(android.R.drawable.ic_menu_search);
         builder.setTitle(R.string.search);
         builder.setView(view);
         builder.setPositiveButton(R.string.ok, new SearchDialogListener(this, view));
         builder.setNegativeButton(R.string.cancel, new FilterNoopListener(this));
         d = builder.create();
      } else {
         d = super.onCreateDialog(id);
      }

      return d;
   }

   @Override
   protected void onPrepareDialog(final int id, final Dialog d) {
      if (2 == id) {
         final ThreeStateImageButton downloaded = (ThreeStateImageButton) d.findViewById(R.id.downloaded);
         final ThreeStateImageButton completed = (ThreeStateImageButton) d.findViewById(R.id.completed);
         final ThreeStateImageButton bookmarked = (ThreeStateImageButton) d.findViewById(R.id.bookmarked);
         final ThreeStateImageButton favorite = (ThreeStateImageButton) d.findViewById(R.id.favorite);
         final ThreeStateImageButton partial = (ThreeStateImageButton) d.findViewById(R.id.partial);

         // Each three-state button comes from a flag pair: the even flag gives true, the odd one
         // false, and neither gives null; if both are set, the even one wins. The pairs are 18/19
         // partial, 20/21 favorite, 6/7 bookmarked, 2/3 downloaded and 4/5 completed.
         if (filterState.flags[18]) {
            partial.setState(Boolean.valueOf(true));
         } else if (filterState.flags[19]) {
            partial.setState(Boolean.valueOf(false));
         } else {
            partial.setState(null);
         }

         if (filterState.flags[20]) {
            favorite.setState(Boolean.valueOf(true));
         } else if (filterState.flags[21]) {
            favorite.setState(Boolean.valueOf(false));
         } else {
            favorite.setState(null);
         }

         if (filterState.flags[6]) {
            bookmarked.setState(Boolean.valueOf(true));
         } else if (filterState.flags[7]) {
            bookmarked.setState(Boolean.valueOf(false));
         } else {
            bookmarked.setState(null);
         }

         if (filterState.flags[2]) {
            downloaded.setState(Boolean.valueOf(true));
         } else if (filterState.flags[3]) {
            downloaded.setState(Boolean.valueOf(false));
         } else {
            downloaded.setState(null);
         }

         if (filterState.flags[4]) {
            completed.setState(Boolean.valueOf(true));
         } else if (filterState.flags[5]) {
            completed.setState(Boolean.valueOf(false));
         } else {
            completed.setState(null);
         }

         final Spinner type = (Spinner) d.findViewById(R.id.type);

         // Flags 14, 10, 8, 12 and 16 select type positions 1 to 5, checked in that order.
         // Position 0 is chosen when none of flags 8 to 17 is set, and 6 otherwise; for example,
         // only flags[15] set gives 6.
         if (filterState.flags[14]) {
            type.setSelection(1);
         } else if (filterState.flags[10]) {
            type.setSelection(2);
         } else if (filterState.flags[8]) {
            type.setSelection(3);
         } else if (filterState.flags[12]) {
            type.setSelection(4);
         } else if (filterState.flags[16]) {
            type.setSelection(5);
         } else if (filterState.flags != null && filterState.flags.length == 22 && !filterState.flags[14] && !filterState.flags[15] && !filterState.flags[10] && !filterState.flags[11] && !filterState.flags[8] && !filterState.flags[9] && !filterState.flags[12] && !filterState.flags[13] && !filterState.flags[16] && !filterState.flags[17]) {
            type.setSelection(0);
         } else {
            type.setSelection(6);
         }

         final Spinner limit = (Spinner) d.findViewById(R.id.limit);
         // The limit spinner's list is limitOptions itself, so sortPosition selects the same label
         // that updateViews shows.
         limit.setSelection(filterState.sortPosition);
         final Spinner feed = (Spinner) d.findViewById(R.id.feed);
         final int feedResultCount = feed.getAdapter().getCount();

         // A language that matches no entry, null included, leaves the feed spinner at its
         // previous selection.
         for (int i = 0; i < feedResultCount; i++) {
            final String value = (String) feed.getAdapter().getItem(i);

            if (value.equals(filterState.language)) {
               feed.setSelection(i);
               break;
            }
         }

         final Spinner category = (Spinner) d.findViewById(R.id.category);
         final int categoryResultCount = category.getAdapter().getCount();

         // Unlike the feed loop, a category with no match selects position 0 once the last entry
         // is checked; "All" is added in onCreateDialog, so the loop runs at least once.
         for (int i = 0; i < categoryResultCount; i++) {
            final String value = (String) category.getAdapter().getItem(i);

            if (value.equals(filterState.source)) {
               category.setSelection(i);
               break;
            } else if (i == categoryResultCount - 1) {
               category.setSelection(0);
            }
         }
      }

      super.onPrepareDialog(id, d);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      final int id = item.getItemId();

      // AcastUtils.handleMenuSelection sees each id first. The ids below are handled only when it
      // returns false, and every handled path returns true.
      if (!AcastUtils.handleMenuSelection(startup, id)) {
         if (2 == id) {
            showDialog(2);
         } else if (3 == id) {
            showDialog(3);
         } else if (12 == id) {
            showDialog(12);
         } else if (4 == id) {
            // The feed and category maps are rebuilt before awaitReady is called.
            loadFeeds();
            taskRunner.awaitReady();
         } else if (5 == id) {
            taskRunner.post(new FilterListMarkAllReadTask(this));
         } else if (7 == id) {
            taskRunner.post(new FilterListMarkAllUnreadTask(this));
         } else if (9 == id) {
            taskRunner.post(new FilterListDeleteAllTask(this));
         } else if (8 == id) {
            taskRunner.post(new FilterListDeleteAllReadTask(this));
         } else if (10 == id) {
            taskRunner.post(new FilterListDownloadAllTask(this));
         } else if (11 == id) {
            // Queue all and play all work on AcastUtils.filterItems of the shown items with false,
            // and play all starts at index 0 of that list.
            MainService.appendEpisodes(this, AcastUtils.filterItems(adapter.items, false));
         } else if (13 == id) {
            final List<Episode> items = AcastUtils.filterItems(adapter.items, false);
            AcastUtils.playItems(this, service, 0, items, listState.autoQueueSize, listState.playerType);
            taskRunner.refreshLater();
         } else {
            Logger.warn(TAG, "Unhandled menu option");
            return super.onOptionsItemSelected(item);
         }
      }

      return true;
   }

   @Override
   public boolean isSelectable() {
      return false;
   }

   @Override
   public int getTitleResId() {
      return R.string.filter;
   }

   @Override
   public View.OnKeyListener getKeyListener() {
      // No listener here; the list's key listener is attached in onCreate through
      // AcastUtils.attachKeyListener.
      return null;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Also runs after an early finish in onCreate; taskRunner is set with the object, so the
      // release always has its target.
      AcastUtils.releaseResources(taskRunner);
   }

   @Override
   public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      // AcastUtils.handleKeyDown sees each key first, and a true result consumes it.
      if (AcastUtils.handleKeyDown(this, keyCode))
         return true;

      return super.onKeyDown(keyCode, event);
   }

   /**
    * Shows the icons of the active filters and the sort and limit labels.
    */
   @Override
   public boolean updateViews() {
      if (service == null)
         return false;

      // image counts the filled icon slots from 0. The six groups before downloaded add at most
      // one each, so they cannot pass slot 5, and the later groups test image < 6 to stay inside
      // the six views. Example: the audio, video, bookmarked, completed and downloaded flags fill
      // slots 0 to 4, favorite takes 5, and a partial flag is then not shown.
      int image = 0;

      if (filterState.flags[14]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_audio);
      } else if (filterState.flags[15]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_notaudio);
      }

      if (filterState.flags[10]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_video);
      } else if (filterState.flags[11]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_notvideo);
      }

      if (filterState.flags[8]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_text);
      } else if (filterState.flags[9]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_nottext);
      }

      if (filterState.flags[12]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_youtube);
      } else if (filterState.flags[13]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_notyoutube);
      }

      if (filterState.flags[6]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_bookmarked);
      } else if (filterState.flags[7]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_notbookmarked);
      }

      if (filterState.flags[4]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_completed);
      } else if (filterState.flags[5]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_notcompleted);
      }

      if (image < 6 && filterState.flags[2]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_downloaded);
      } else if (image < 6 && filterState.flags[3]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_notdownloaded);
      }

      if (image < 6 && filterState.flags[20]) {
         views.filterIcons[image++].setImageResource(R.drawable.star);
      } else if (image < 6 && filterState.flags[21]) {
         views.filterIcons[image++].setImageResource(R.drawable.stargrey);
      }

      if (image < 6 && filterState.flags[18]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_partly);
      } else if (image < 6 && filterState.flags[19]) {
         views.filterIcons[image++].setImageResource(R.drawable.small_notpartly);
      }

      if (image < 6 && !HttpUtils.isNullOrEmpty(filterState.language) && !"All".equals(filterState.language)) {
         views.filterIcons[image++].setImageResource(R.drawable.small_feed);
      }

      if (image < 6 && !HttpUtils.isNullOrEmpty(filterState.genre)) {
         views.filterIcons[image++].setImageResource(R.drawable.small_search);
      }

      // Used slots become VISIBLE and the rest INVISIBLE, which hides stale images but keeps their
      // space in the layout.
      for (int i = 0; i < image; i++) {
         views.filterIcons[i].setVisibility(View.VISIBLE);
      }

      for (int i = image; i < 6; i++) {
         views.filterIcons[i].setVisibility(View.INVISIBLE);
      }

      // sortMode 0 is Date, 1 Title, 2 Feed, 3 Size, 4 Category, 5 DownloadDate, 6 Duration and 7
      // Random, and any other value shows None. The same value is the checked row of the sort
      // dialog.
      String sort = (filterState.sortMode == 0) ? "Date" : (4 == filterState.sortMode) ? "Category" : (2 == filterState.sortMode) ? "Feed" : (3 == filterState.sortMode) ? "Size" : (1 == filterState.sortMode) ? "Title" : (5 == filterState.sortMode) ? "DownloadDate" : (6 == filterState.sortMode) ? "Duration" : (7 == filterState.sortMode) ? "Random" : "None";
      views.titleView.setText(sort);

      // Down arrow when sortDescending is true, up arrow otherwise.
      if (filterState.sortDescending) {
         views.iconView.setImageResource(android.R.drawable.arrow_down_float);
      } else {
         views.iconView.setImageResource(android.R.drawable.arrow_up_float);
      }

      views.subtitleView.setText(limitOptions[filterState.sortPosition]);
      // This shows the items that loadState stored with setPendingItems.
      adapter.applyPendingItems();
      return true;
   }

   @Override
   public boolean hidesPlayerBar() {
      return false;
   }
}
