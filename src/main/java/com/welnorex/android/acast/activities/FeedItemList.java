/*
 * Shows the episodes of one feed as a list under a header row, optionally narrowed to one source,
 * and lets the user act on them through context and options menus. onCreate reads stored sort
 * settings, builds the header and the ItemListAdapter, and keeps a service callback registered
 * until onDestroy. loadState queries FeedStore and stages the rows in the adapter, and updateViews
 * fills the header and applies the staged rows; both return false while service is null. Menu
 * choices are dispatched by numeric id to AcastUtils, MainService or tasks posted to taskRunner.
 * pendingPosition carries a tapped row from onListItemClick to onContextItemSelected and is
 * cleared on every menu choice or close.
 */
package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.FeedSettings;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.ItemListAdapter;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.podcast.HttpUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as its own KeyHandler and SelectionListener, so the adapter and helper calls get this
 * activity back for view refreshes and item lookups.
 */
public class FeedItemList extends ListActivity implements KeyHandler, SelectionListener {
  private static final String TAG = FeedItemList.class.getSimpleName();

  private Feed feed;
  /**
   * Per-source summary, loaded only when source is non-null; updateViews uses it to override the
   * feed's icon, title and author.
   */
  private FeedSummary sourceFeed;
  /**
   * Stays null until handleIntent runs; an intent without "feedid" sets it to -1 rather than null.
   */
  private Long feedId;
  /**
   * A null source means the list covers the whole feed, not one source within it.
   */
  private String source;

  private StartupActivity startup;
  private ServiceListener serviceListener;
  /**
   * Registered in onCreate and removed in onDestroy, so it outlives the pause and resume cycle
   * that serviceListener follows.
   */
  private final ServiceComponent serviceCallback = new FeedItemListServiceConnection(this);
  /**
   * loadState and updateViews do nothing and return false while this is null.
   */
  MainService service;
  FeedStore itemStore;
  SharedPreferences prefs;

  ProgressWorker taskRunner = new ProgressWorker(TAG, this, this, true);

  ItemListAdapter adapter;
  ItemViewHolder header;

  FeedSettings listOptions = new FeedSettings();

  /**
   * -1 means no pending row; any other value is a list position that includes the header row.
   */
  private int pendingPosition = -1;

  /**
   * Reads the feed id and source from the intent, and cancels the notification that opened this
   * screen when one is named.
   */
  private void handleIntent(Intent intent) {
    this.feedId = intent.getLongExtra("feedid", -1L);
    this.source = intent.getStringExtra("source");

    int notifyId = intent.getIntExtra("notificationid", -1);
    if (notifyId != -1) {
      NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notifyManager.cancel(notifyId);
    }

    String message = "newIntent: feedid=" + feedId + " source=" + source;
  }

  /**
   * Returns false without a service. With a source and its summary, the feed's icon and title are
   * replaced by the summary's, and author is set to the summary's feed URL, which the subtitle
   * then shows.
   */
  @Override
  public final boolean updateViews() {
    boolean result = false;
    if (service == null) {
      result = false;
    }
    else {
      if (feed != null) {
        if (source != null && sourceFeed != null) {
          feed.icon = sourceFeed.iconPath;
          feed.title = sourceFeed.title;
          feed.author = sourceFeed.feedUrl;
        }

        header.titleView.setText(feed.getDisplayTitle());
        // A cache miss posts a background icon load, so the icon arrives later instead of blocking
        // the header.
        if (!IconCache.INSTANCE.setIconView(feed.id, FeedUtils.getChannelTitle(feed), header.iconView))
          taskRunner.post(new FeedItemListIconLoadTask(this, feed));

        header.subtitleView.setText(feed.author != null ? feed.author : "");

        String lastDate = HttpUtils.formatDate(feed.updateDate);
        // An updateDate of 0 is treated as unknown, so the header reads the "updated" string
        // followed by "unknown" instead of a formatted zero date.
        header.dateView.setText(getString(R.string.updated) + (feed.updateDate != 0 ? lastDate : "unknown"));
      }
      // Runs even when feed is null, so staged rows still reach the list.
      adapter.applyPendingItems();
      result = true;
    }
    return result;
  }

  /**
   * Sets the appropriate items for this view.
   * @param forcibly whether the items are reloaded from the store
   * @return true if successful
   */
  @Override
  public final boolean loadState(boolean forcibly) {
    boolean result = false;
    if (service == null) {
      result = false;
    }
    else {
      // Without forcibly, or before feedId is set, nothing is queried, yet the method still
      // returns true.
      if (feedId != null && forcibly) {
        feed = itemStore.getFeed(feedId);
        List items;
        // With a source, the per-source summary is loaded too, and while listOptions.showCompleted is
        // false the query is narrowed with FeedStore.completedOrDownloaded().
        if (source != null) {
          sourceFeed = itemStore.getGoogleReaderFeed(feedId, source);
          String where = FeedStore.feedAndSourceClause(feedId, source);
          if (!listOptions.showCompleted)
            where = HttpUtils.concat(new Object[] { where, " AND ", FeedStore.completedOrDownloaded() });
          String orderFormula = ItemListAdapter.getSortOrder(listOptions.itemSortOrder);
          items = itemStore.queryFeedItems(where, orderFormula, listOptions.descending, Integer.MAX_VALUE);
        }
        else if (listOptions.showCompleted) {
          items = itemStore.getFeedItemsForFeed(feedId, ItemListAdapter.getSortOrder(listOptions.itemSortOrder), listOptions.descending);
        }
        else {
          String where = FeedStore.feedIdSelection(feedId);
          where = HttpUtils.concat(new Object[] { where, " AND ", FeedStore.completedOrDownloaded() });
          String orderFormula = ItemListAdapter.getSortOrder(listOptions.itemSortOrder);
          items = itemStore.queryFeedItems(where, orderFormula, listOptions.descending, Integer.MAX_VALUE);
        }
        // Items are only staged here; updateViews applies them with applyPendingItems.
        adapter.setPendingItems(items);
        // Auto refresh keeps its interval only while loadDownloadQueue reports true.
        if (adapter.loadDownloadQueue(service))
          taskRunner.resetInterval();
        else
          taskRunner.stopAutoRefresh();

        // Play state is read from the service after the rows are staged, so it matches the new
        // rows.
        adapter.loadPlayState(service);
      }
      result = true;
    }
    return result;
  }

  @Override
  public final boolean isSelectable() {
    return false;
  }

  @Override
  public final int getTitleResId() {
    return R.string.items;
  }

  @Override
  public final View.OnKeyListener getKeyListener() {
    return null;
  }

  @Override
  public final boolean hidesPlayerBar() {
    return false;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result = true;
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int itemId = item.getItemId();
    // A pending tapped row wins over the menu info. For example, pendingPosition 5 gives 5, while
    // -1 with menu info at position 3 gives 3; with neither, position stays -1 and the superclass
    // handles the item.
    int position = pendingPosition == -1 && menuInfo != null ? menuInfo.position : pendingPosition;
    // Cleared at once so a stale tap cannot redirect a later long-press menu.
    pendingPosition = -1;
    if (position != -1) {
      // These ids match the ones added in onCreateContextMenu.
      if (28 == itemId) {
        AcastUtils.playItem(FeedItemList.this, adapter.getItem(position), listOptions.playerType);
        adapter.loadPlayState(service);
        taskRunner.refreshLater();
      }
      else if (35 == itemId) {
        // Positions count the header row, so headerOffset is subtracted before indexing
        // adapter.items; row 3 becomes index 2. openFeedItemInfo below does the same.
        AcastUtils.playItems(FeedItemList.this, service, position - adapter.headerOffset, adapter.items,
            listOptions.autoQueueSize, listOptions.playerType);
        adapter.loadPlayState(service);
        taskRunner.refreshLater();
      }
      else if (29 == itemId) {
        MainService.enqueueEpisode(FeedItemList.this, adapter.getItem(position));
      }
      else if (30 == itemId) {
        AcastUtils.downloadItem(FeedItemList.this, service, adapter, adapter.getItem(position), taskRunner, true);
      }
      else if (32 == itemId) {
        AcastUtils.confirmDeleteFile(FeedItemList.this, itemStore, adapter.getItem(position), this);
      }
      else if (31 == itemId) {
        AcastUtils.openFeedItemInfo(FeedItemList.this, adapter.items, position - adapter.headerOffset);
      }
      else if (33 == itemId) {
        AcastUtils.markItemCompleted(itemStore, adapter.getItem(position), this);
      }
      else if (34 == itemId) {
        AcastUtils.markItemNotCompleted(itemStore, adapter.getItem(position), this);
      }
      else if (36 == itemId) {
        AcastUtils.shareFeedItem(FeedItemList.this, adapter.getItem(position));
      }
      else {
        result = super.onContextItemSelected(item);
      }
    }
    else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // Without a startup activity the screen shows the shortcut notice and finishes, leaving
    // adapter, startup and the listeners unset.
    startup = AcastUtils.getStartupActivity(this);
    if (startup == null) {
      AcastUtils.showShortcutAddedAndFinish(this);
      return;
    }

    ACastApplication app = AcastUtils.getAcastApplication(this);

    prefs = app.prefs;
    this.itemStore = app.database;
    this.prefs.registerOnSharedPreferenceChangeListener(new FeedItemListPrefsListener(this));

    AcastUtils.loadPlayerSettings(this, null, listOptions, prefs);

    setContentView(R.layout.feeditem_list);

    String[] keys = new String[] { "FEEDITEMLISTSORT", "FEEDITEMLISTASCENDING" };

    // Missing or unparsable settings fall back to sort order 0 and descending true.
    Map results = itemStore.getSettings(keys);
    this.listOptions.itemSortOrder = HttpUtils.parseIntOrDefault(
        (String) results.get("FEEDITEMLISTSORT"), 0);
    this.listOptions.descending = HttpUtils.parseBooleanOrDefault(
        (String) results.get("FEEDITEMLISTASCENDING"), true);

    handleIntent(getIntent());

    LayoutInflater inflater = getLayoutInflater();

    View headerView = inflater.inflate(R.layout.feeditem_header, null);
    this.header = new ItemViewHolder();
    this.header.iconView = (ImageView) headerView.findViewById(R.id.feedrowicon);
    this.header.titleView = (TextView) headerView.findViewById(R.id.title);
    this.header.subtitleView = (TextView) headerView.findViewById(R.id.author);
    this.header.dateView = (TextView) headerView.findViewById(R.id.updatedate);
    // The header is added before setListAdapter, the order that older ListView versions require,
    // and is passed as not selectable.
    getListView().addHeaderView(headerView, null, false);

    // The adapter is built with the shared FeedStore, and its rows stay empty until loadState
    // stages items and updateViews applies them.
    this.adapter = new ItemListAdapter(TAG, getResources(),
        inflater, itemStore, false);

    // the header view occupies the first list row
    adapter.headerOffset = 1;

    setListAdapter(adapter);

    getListView().setOnCreateContextMenuListener(this);

    Class<?> viewClass = AcastUtils.getDefaultFeedsViewClass(this, prefs);
    AcastUtils.attachTouchListener(getListView(), this, viewClass);

    AcastUtils.attachKeyListener(getListView(), adapter);

    // This listener stays until onDestroy, while serviceListener is only attached between
    // onResume and onPause.
    startup.addServiceCallback(serviceCallback);

    // Created here but attached only in onResume and removed in onPause.
    serviceListener = new FeedItemListServiceEventListener(this, taskRunner);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Each id here is handled by the matching branch in onContextItemSelected; ids without a
    // branch go to the superclass.
    menu.add(0, 28, 0, R.string.play);
    menu.add(0, 35, 0, R.string.playall);
    menu.add(0, 29, 0, R.string.queue);
    menu.add(0, 30, 0, R.string.download);
    menu.add(0, 31, 0, R.string.info);
    menu.add(0, 32, 0, R.string.delete);
    menu.add(0, 33, 0, R.string.markread);
    menu.add(0, 34, 0, R.string.markunread);
    menu.add(0, 36, 0, R.string.share);
  }

  @Override
  public void onContextMenuClosed(Menu menu) {
    // Closing without a choice must also clear the pending row, or the next long press would act
    // on the old tap.
    super.onContextMenuClosed(menu);
    // A menu closed without a choice leaves no tapped row for the next long press.
    pendingPosition = -1;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Dialog 10 is opened from options item 10. The AtomicInteger is shared by the choice listener
    // and both direction buttons so they use one value. It starts at 0, while
    // listOptions.itemSortOrder only preselects the list row.
    if (10 == id) {
      AtomicInteger sortOrder = new AtomicInteger(0);
      dialog = new AlertDialog.Builder(this)
          .setIcon(android.R.drawable.ic_menu_sort_alphabetically)
          .setTitle(R.string.sort)
          .setSingleChoiceItems(R.array.feeditemsort_values, listOptions.itemSortOrder,
              new FeedItemListSortOrderListener(this, sortOrder))
          .setPositiveButton(R.string.ascending,
              new FeedItemListAscendingListener(this, sortOrder))
            .setNeutralButton(R.string.descending,
                new FeedItemListDescendingListener(this, sortOrder))
                  .setNegativeButton(R.string.cancel,
                      new FeedItemListNoOpClickListener(this))
            .create();
    }
    else {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Update, play all and view read stay at the top level; the remaining actions go into the
    // submenu from AcastUtils.addMenus, and all ids are dispatched in onOptionsItemSelected.
    menu.add(Menu.NONE, 2, Menu.NONE, R.string.update)
        .setIcon(android.R.drawable.ic_menu_rotate);

    menu.add(Menu.NONE, 11, Menu.NONE, R.string.playall)
        .setIcon(R.drawable.small_play);

    menu.add(Menu.NONE, 13, Menu.NONE, R.string.viewread)
        .setIcon(android.R.drawable.ic_menu_view);

    SubMenu sub = AcastUtils.addMenus(menu);

    sub.add(Menu.NONE, 14, Menu.NONE, R.string.info);

    sub.add(Menu.NONE, 10, Menu.NONE, R.string.sort);

    sub.add(Menu.NONE, 9, Menu.NONE, R.string.filter);

    sub.add(Menu.NONE, 4, Menu.NONE, R.string.refresh);

    sub.add(Menu.NONE, 12, Menu.NONE, R.string.queueall);

    sub.add(Menu.NONE, 3, Menu.NONE, R.string.downloadall);

    sub.add(Menu.NONE, 5, Menu.NONE, R.string.deleteallread);

    sub.add(Menu.NONE, 6, Menu.NONE, R.string.markallread);

    sub.add(Menu.NONE, 7, Menu.NONE, R.string.markallunread);

    sub.add(Menu.NONE, 8, Menu.NONE, R.string.deleteall);

    return true;
  }

  @Override
  protected void onDestroy() {
    // startup is null when onCreate finished early, so the callback is only removed when it was
    // added.
    super.onDestroy();
    AcastUtils.releaseResources(taskRunner);
    if (startup != null)
      startup.removeServiceCallback(serviceCallback);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Keys that AcastUtils handles are consumed; all others fall through to the default activity
    // handling.
    return AcastUtils.handleKeyDown(this, keyCode) ? true
        : super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Kept so the next onContextItemSelected acts on this row even without menu info; only set
    // when the click opens the context menu (default action "4").
    this.pendingPosition = "4".equals(listOptions.defaultAction) ? position : -1;

    // The click is passed on with the current options, service and adapter, and the same position
    // is kept above for a later context menu.
    AcastUtils.onItemClick(this, position, listOptions, service,
        adapter, false, taskRunner, getListView());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    int itemId = item.getItemId();
    // Shared menu ids are checked first, so they take precedence over the branches below.
    if (AcastUtils.handleMenuSelection(startup, itemId)) {
      // do nothing
      result = true;
    }
    else if (2 == itemId) {
      // Does nothing until a feed has been loaded, but the item still counts as handled.
      if (feed != null)
        MainService.updateFeed(FeedItemList.this, feed.id);
      result = true;
    }
    else if (3 == itemId) {
      taskRunner.post(new FeedItemListDownloadAllTask(this));
      result = true;
    }
    else if (10 == itemId) {
      showDialog(10);
      result = true;
    }
    else if (9 == itemId) {
      Intent intent = new Intent(this, FilterList.class);
      intent.putExtra("feedid", feedId);
      intent.putExtra("source", source);
      AcastUtils.startActivityWithStartup(this, intent);
      result = true;
    }
    else if (4 == itemId) {
      // Refresh only calls taskRunner.awaitReady; the same call is made after toggling read items
      // and in onResume.
      taskRunner.awaitReady();
      result = true;
    }
    else if (11 == itemId) {
      LinkedList items = AcastUtils.filterItems(adapter.items, false, false, false);
      // Playback starts at index 0 of the filtered copy, not at a row position, so headerOffset
      // does not apply here.
      AcastUtils.playItems(this, service, 0, items, listOptions.autoQueueSize, listOptions.playerType);
      taskRunner.refreshLater();
      result = true;
    }
    else if (12 == itemId) {
      LinkedList items = AcastUtils.filterItems(adapter.items, false, false, false);
      MainService.appendEpisodes(this, items);
      result = true;
    }
    else if (5 == itemId) {
      taskRunner.post(new FeedItemListDeleteAllReadTask(this));
      result = true;
    }
    else if (8 == itemId) {
      taskRunner.post(new FeedItemListDeleteAllTask(this));
      result = true;
    }
    else if (6 == itemId) {
      taskRunner.post(new FeedItemListMarkAllReadTask(this));
      result = true;
    }
    else if (7 == itemId) {
      taskRunner.post(new FeedItemListMarkAllUnreadTask(this));
      result = true;
    }
    else if (13 == itemId) {
      // The toggle is saved to shared preferences with commit, so the new value is stored before
      // awaitReady runs.
      this.listOptions.showCompleted = !this.listOptions.showCompleted;

      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(getString(R.string.SHOWCOMPLETED_key),
          this.listOptions.showCompleted);
      editor.commit();
      taskRunner.awaitReady();

      result = true;
    }
    else if (14 == itemId) {
      // The single feed is wrapped in a one-element list and opened at index 0.
      AcastUtils.openFeedInfo(this, AcastUtils.toFeedIconItems(
          Arrays.asList(new Feed[] { feed })), 0);
      result = true;
    }
    else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Pairs with addServiceListener in onResume, so events only arrive while the screen is in the
    // foreground.
    startup.removeServiceListener(serviceListener);
    taskRunner.hideProgress();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Uses the same keys and default of -1 as the intent extras read in handleIntent.
    this.feedId = savedInstanceState.getLong("feedid", -1L);
    this.source = savedInstanceState.getString("source");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The listener is attached before awaitReady.
    startup.addServiceListener(serviceListener);

    taskRunner.awaitReady();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Both values are stored under the intent keys so onRestoreInstanceState can read them back
    // the same way.
    outState.putLong("feedid", feedId);
    outState.putString("source", source);
  }

  @Override
  protected void onStop() {
    super.onStop();

    // The adapter is reset whenever the screen stops.
    adapter.reset();
  }
}
