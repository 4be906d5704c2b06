/*
 * Lists the episodes queued for download and lets the user cancel them, mark them read, reorder
 * them, or open their info or their feed. Both loadState and updateViews return false while
 * mainService is null. Once mainService is set, loadState reads the queue into the adapter and
 * builds a pending episode list in queue order, which updateViews then applies. Row actions go
 * through a context menu, opened by a long-press or a plain tap, with selectedPosition remembering
 * the tapped row. Menu ids 16 to 21 are shared by onCreateContextMenu and onContextItemSelected,
 * and ids 3 to 6 by the options menu methods. Queue changes are sent through static MainService
 * calls.
 */
package com.welnorex.android.acast.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.ItemListAdapter;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.EpisodeUtils;
import com.welnorex.feed.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity displays the current list of items to be downloaded or currently
 * being downloaded. This activity can also be used to cancel the feed items that
 * have been scheduled for download, or for changing the order in which they will
 * be downloaded.
 */
public class DownloadQueueList extends ListActivity implements KeyHandler,
        SelectionListener {

    private static final String      logTag             = DownloadQueueList.class.getSimpleName();
    
    private ItemListAdapter       adapter;
    /**
     * -1 means no row has been tapped yet. The value is replaced only by the next tap.
     */
    private int                   selectedPosition   = -1;
    /**
     * Null when no startup activity was found, in which case onCreate stops early; onDestroy
     * checks for this.
     */
    private StartupActivity       startup;
    FeedStore                     feedStore;
    /**
     * Package-visible and null until assigned outside this class. loadState and updateViews return
     * false while it is null.
     */
    MainService                   mainService;
    ProgressWorker                taskRunner         = new ProgressWorker(logTag, this, this, true);
    /**
     * Added in onResume and removed in onPause.
     */
    private final ServiceListener serviceListener   = new DownloadQueuePlaybackListener(this);
    /**
     * Registered with the startup activity in onCreate and removed in onDestroy.
     */
    private final ServiceComponent serviceCallback  = new DownloadQueueServiceConnection(this);

    @Override
    public final boolean updateViews() {
        if (mainService == null) {
            return false;
        }
        
        // Shows the pending list that loadState built.
        adapter.applyPendingItems();
        return true;
    }
    
    @Override
    public final boolean loadState(final boolean enabled) {
        if (mainService == null) {
            return false;
        }

        // When enabled is false, nothing is loaded but the method still returns true.
        if (enabled) {
            // Look up all queued items by their ids
            adapter.loadDownloadQueue(mainService);
            // Without a feed store, the queue is still loaded but the pending list is left as it
            // was.
            if (feedStore != null) {
                // The pending list follows downloadQueue order. Each episode is taken from the
                // adapter's current items when present, otherwise from the store.
                final int c = adapter.downloadQueue.size();
                List<Episode> items = new ArrayList<Episode>(c);
                
                // For example, with queue ids 7 and 3 and only episode 3 among adapter.items,
                // episode 7 is read from the store and the pending list becomes episode 7, then
                // episode 3.
                for (int i = 0; i < c; i++) {
                    long episodeId = adapter.downloadQueue.get(i).id;
                    Episode item = EpisodeUtils.findById(
                            adapter.items, episodeId);
                    if (item == null) {
                        item = feedStore.getFeedItem(episodeId);
                    }
                    items.add(item);
                }
                adapter.setPendingItems(items);
            }
        }
        
        return true;
    }
    
    @Override
    public final boolean isSelectable() {
        return false;
    }
    
    @Override
    public final int getTitleResId() {
        return R.string.downloads;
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
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        boolean handled = false;
        final int itemId = item.getItemId();
        // A long-press or a tap on a row supplies its own position. Otherwise the last clicked row is
        // used.
        int position = selectedPosition;
        // When the menu carries adapter info, its position replaces the remembered tap.
        if (info != null) {
            position = info.position;
        }
        
        // Without any row, every id falls through to super.
        if (position != -1) {
            if (18 == itemId) {
                AcastUtils.openFeedItemInfo(this,
                        adapter.items, position);
                handled = true;
                
            } else if (16 == itemId) {
                // Cancels by the adapter's item id for the row.
                MainService.cancelDownload(this, adapter.getItemId(position));
                handled = true;
                
            } else if (17 == itemId) {
                // The episode is marked completed before its download is cancelled by its
                // episodeId. A missing episode still counts as handled.
                final Episode fi = adapter.getItem(position);
                if (fi != null) {
                    AcastUtils.markItemCompleted(feedStore, fi, this);
                    MainService.cancelDownload(this, fi.episodeId);
                }
                handled = true;

            } else if (19 == itemId) {
                MainService.moveDownloadToTop(this, adapter.getItemId(position));
                handled = true;
                
            } else if (20 == itemId) {
                MainService.moveDownloadToBottom(this, adapter.getItemId(position));
                handled = true;
                
            } else if (21 == itemId) {
                // Opens the episode's feed list by its feedId through the startup-aware launcher.
                final Episode fi = adapter.getItem(position);
                if (fi != null) {
                    Intent myIntent = new Intent(this, FeedItemList.class);
                    myIntent.putExtra("feedid", fi.feedId);
                    AcastUtils.startActivityWithStartup(this, myIntent);
                }
                handled = true;
            } 
        }            
        
        // Ids that were not handled, or any id when there is no row, go to super.
        return (handled) ? true : super.onContextItemSelected(item);
    }
    
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // If no startup activity is found, the method returns right after
        // showShortcutAddedAndFinish, leaving the feed store and adapter unset.
        startup = AcastUtils.getStartupActivity(this);
        if (startup == null) {
            AcastUtils.showShortcutAddedAndFinish(this);
            return;
        }
        ACastApplication application = 
            AcastUtils.getAcastApplication(this);

        this.feedStore = application.database;
        setContentView(R.layout.downloadqueue_list);
        // The adapter reads episodes from the same feed store that loadState uses for lookups.
        adapter = new ItemListAdapter(logTag, getResources(),
                getLayoutInflater(), feedStore, true);
        setListAdapter(adapter);
        // The long-click listener is cleared and the context-menu listener set, so a long-press
        // builds the menu in onCreateContextMenu.
        getListView().setOnLongClickListener(null);
        getListView().setOnCreateContextMenuListener(this);
        AcastUtils.attachKeyListener(getListView(), adapter);
        Class<?> viewClass =
            AcastUtils.getDefaultFeedsViewClass(this, application.prefs);
        AcastUtils.attachTouchListener(getListView(), this, viewClass);
        // The service callback is registered last, after the adapter exists.
        startup.addServiceCallback(serviceCallback);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu,
            final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // These ids must match the branches in onContextItemSelected.
        menu.add(0, 16, 0, R.string.cancel);
        menu.add(0, 17, 0, R.string.cancelandmarkread);
        menu.add(0, 18, 0, R.string.info);
        menu.add(0, 19, 0, R.string.movetotop);
        menu.add(0, 20, 0, R.string.movetobottom);
        menu.add(0, 21, 0, R.string.viewfeed);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(0, 3, 0, R.string.cancelall)
            .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(0, 6, 0, R.string.cancelandmarkread)
            .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(0, 4, 0, R.string.refresh)
            .setIcon(android.R.drawable.ic_menu_rotate);
        // The object returned by AcastUtils.addMenus receives item 5, which onOptionsItemSelected
        // maps to startDownloads.
        AcastUtils.addMenus(menu, true).add(0, 5, 0,
                R.string.trigger);
        return true;
    }

    @Override
    protected void onDestroy() {
        AcastUtils.releaseResources(taskRunner);
        if (startup != null) {
            startup.removeServiceCallback(serviceCallback);
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return AcastUtils.handleKeyDown(this, keyCode)
            ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        selectedPosition = position;
        // A tap records the row, then opens the same context menu that a long-press opens.
        openContextMenu(v);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The startup activity gets first chance at the item; when it handles the item, the method
        // returns true.
        if (!AcastUtils.handleMenuSelection(startup, itemId)) {
            if (3 == itemId) {        
                MainService.cancelAllDownloads(this);
                taskRunner.awaitReady();
                
            } else if (6 == itemId) {
                // A snapshot of the episodes is taken before the cancel request, and the mark-read
                // task works on that snapshot rather than on adapter.items.
                List<Episode> copy = new ArrayList<Episode>(adapter.items);
                MainService.cancelAllDownloads(this);
                taskRunner.post(new DownloadQueueMarkReadTask(this, copy));

            } else if (5 == itemId) {
                MainService.startDownloads(this);
                
            } else if (4 == itemId) {
                // Refresh only calls awaitReady on taskRunner, as cancel-all and onResume also do.
                taskRunner.awaitReady();                
                
            } else {
                // Ids not handled here go to super.
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The listener added in onResume is removed through a fresh startup lookup rather than the
        // startup field.
        AcastUtils.getStartupActivity(this).removeServiceListener(serviceListener);
        taskRunner.hideProgress();
        // Progress is hidden and auto-refresh stopped while paused. onResume calls awaitReady and
        // then resets the interval.
        taskRunner.stopAutoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startup.addServiceListener(serviceListener);
        taskRunner.awaitReady();
        taskRunner.resetInterval();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter is cleared on stop. loadState refills it once the service reports again.
        adapter.reset();
    }

}
