/*
 * Shows the feeds grouped into expandable category groups, with each feed also listed once under a
 * catch-all group. loadState takes the already sorted feeds from the FeedRowAdapter helper and
 * splits each feed's comma-separated category field. It builds a map from category name to feeds
 * and a case-insensitively sorted list of group names, and hands both to the
 * CategoryExpandableAdapter. updateViews only refreshes the sort labels and redraws the rows.
 * onCreate must run first, because it creates helper and, only when helper.activity is non-null,
 * the adapter; the click and context-menu handlers read rows from that adapter. Updates start in
 * onCreate and stop in onPause.
 */
package com.welnorex.android.acast.activities;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.feedlist.FeedRowAdapter;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.podcast.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that browses the feeds by category.
 */
public class CategoryList extends ExpandableListActivity implements
        KeyHandler, SelectionListener {

    /**
     * Used in log calls and passed to FeedRowAdapter as its tag.
     */
    static final String  logTag        = CategoryList.class.getSimpleName();

    /**
     * Holds the groups built by loadState; it is assigned in onCreate only when helper.activity is
     * non-null.
     */
    CategoryExpandableAdapter adapter;
    /**
     * Supplies the sorted feeds, sort labels, sort dialogs, menu handling and the update start and
     * stop calls.
     */
    FeedRowAdapter helper;
    private AbsListView.OnScrollListener scrollListener = new CategoryScrollListener(this);
    /**
     * The same instance is attached to the list in onCreate and returned by getKeyListener.
     */
    private View.OnKeyListener    keyListener    = new CategoryKeyJumpListener(this);

    
    @Override
    public final boolean updateViews() {
        // Does not regroup the feeds, which only loadState does; it relabels the sort options and
        // redraws with the data the adapter already holds.
        helper.updateSortLabels();
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Group the feeds by category, sort the categories and update the adapter.
     */
    @Override
    public final boolean loadState(final boolean enabled) {
        // Feeds are appended in the helper's sorted order, so each group's list keeps that order.
        final List<Feed> feeds = helper.getSortedFeeds();
        final List<String> categories = new ArrayList<String>();
        final String all = getString(R.string.all);
        // The catch-all label is added first but has no fixed place afterwards, because the sort
        // below orders it among the others. For example, with the groups all, Tech, News and
        // uncategorized, it sorts to the front only because of its letters.
        categories.add(all);
        
        // Create a map containing categories associated with a list of channels
        final Map<String, List<Feed>> map = new HashMap<String, List<Feed>>();
        for (final Feed c : feeds) {
            // A feed whose split yields no entries goes to the uncategorized group. Otherwise each
            // entry becomes its own key.
            String[] split = HttpUtils.splitString(c.category, ',', -1, true);
            // A channel without categories is added to the uncategorized category
            if (split.length == 0) {
                String uncat = getString(R.string.uncategorized);
                // categories is a list, so this linear contains check keeps each group name once.
                if (!categories.contains(uncat)) {
                    categories.add(uncat);
                }
                List<Feed> list = map.get(uncat);
                if (list == null) {
                    list = new ArrayList<Feed>();
                    map.put(uncat, list);
                }
                list.add(c);

                // Also add to "all" category
                list = map.get(all);
                // On first creation the list is empty, so the feed is added without a check.
                // Later, containsChannel keeps a feed with several categories from appearing twice
                // under the catch-all group.
                if (list == null) {
                    list = new ArrayList<Feed>();
                    map.put(all,  list);
                    list.add(c);
                } else {
                    if (!FeedUtils.containsChannel(list, c)) {
                        list.add(c);
                    }
                }

                // Skips the per-category loop, which would find no entries anyway.
                continue;
            }

            for (String category : split) {
                // Trimming merges keys such as " Tech" and "Tech", so a split of "News, Tech"
                // gives the keys News and Tech. The match is still case-sensitive, so "news" and
                // "News" form two groups even though the sort ignores case.
                final String key = category.trim();

                // Associate it with a map category
                if (!categories.contains(key)) {
                    categories.add(key);
                }
                
                List<Feed> list = map.get(key);
                if (list == null) {
                    list = new ArrayList<Feed>();
                    map.put(key, list);
                }
                // There is no containment check here, so a feed whose field repeats a category
                // appears once per repetition in that group.
                list.add(c);
                
                // Also add to "all" category
                list = map.get(all);
                if (list == null) {
                    list = new ArrayList<Feed>();
                    map.put(all,  list);
                    // For a feed with "News, Tech", the first pass adds it to the catch-all group
                    // and the second pass finds it there and skips it.
                    list.add(c);
                } else {
                    if (!FeedUtils.containsChannel(list, c)) {
                        list.add(c);
                    }
                }
            }
        }
        // The sort is stable, so names that differ only in case keep their insertion order.
        Collections.sort(categories, String.CASE_INSENSITIVE_ORDER);

        for (Feed feed : feeds) {
            // Each feed's cached icon entry is invalidated before the adapter receives the new
            // groups.
            IconCache.INSTANCE.invalidate(feed);
        }
        // Every listed name except the catch-all one has a map entry. With no feeds, the list
        // holds only the catch-all label and the map is empty.
        adapter.setData(categories, map);
        return true;
    }
    
    @Override
    public final boolean isSelectable() {
        return false;
    }
    
    @Override
    public final int getTitleResId() {
        return R.string.categories;
    }
    
    @Override
    public final View.OnKeyListener getKeyListener() {
        return keyListener;
    }
    
    @Override
    public final boolean hidesPlayerBar() {
        return false;
    }
    
    @Override
    public boolean onChildClick(final ExpandableListView parent,
            final View v, final int groupPosition, final int childPosition,
            final long id) {
        boolean ret = false;
        // A null child logs a warning, and the method returns false so the click is not consumed.
        final Feed c = adapter.getChild(groupPosition, childPosition);
        if (c != null) {
            // Type 1 opens the info view over the whole group's feeds, positioned at the clicked
            // child. Type 4 also passes the feed's uri as "source". Every other type passes only
            // the feed id.
            if (c.type == 1) {
                AcastUtils.openFeedInfo(this, AcastUtils
                        .toFeedIconItems(adapter
                        .getChildrenForGroup(groupPosition)), childPosition);
                ret = true;
            } else {
                if (c.type == 4) {
                    Intent myIntent = new Intent(this, FeedItemList.class);
                    myIntent.putExtra("feedid", c.id);
                    myIntent.putExtra("source", c.uri);
                    helper.activity.navigateTo(myIntent);
                } else {
                    Intent myIntent = new Intent(this, FeedItemList.class);
                    myIntent.putExtra("feedid", c.id);
                    helper.activity.navigateTo(myIntent);                
                }
                ret = true;
            }
        } else {
            Logger.warn(logTag, "Could not find child");
        }
        
        return ret;
    }
    
    /**
     * Handle context menu items
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        final ExpandableListView.ExpandableListContextMenuInfo info = 
            (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        
        boolean handled = false;
        // Decodes the long-pressed position. A group header gives the group type, which is logged
        // and returns false without reaching super.
        final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        final int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        final int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
        Logger.debug(logTag, "groupPosition=" + groupPosition + " childPosition=" + childPosition + " type=" + type);        

        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Feed c = adapter.getChild(groupPosition, childPosition);
            List<Feed> cs = adapter.getChildrenForGroup(groupPosition);
            // The helper receives the clicked feed and its sibling list. If it does not handle the
            // item id, the item falls through to super.
            if (helper.handleContextItem(itemId, childPosition,
                    this, 0, this, c, cs)) {
                handled = true;
            }
        } else {
            Logger.warn(logTag, "unhandled: type=" + type + " gp=" + groupPosition
                    + " cp=" + childPosition);
            return false;
        }
        return (handled) ? true : super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // helper is created before the layout is set, but its header can only be added after
        // setContentView, because getExpandableListView needs the content view.
        helper = new FeedRowAdapter(this, logTag);
        setContentView(R.layout.category_list);
        helper.addFeedHeader(getExpandableListView(), this);
        
        // When helper.activity is null, nothing else is wired: no adapter, no listeners and no
        // updates.
        if (helper.activity != null) {
            adapter = new CategoryExpandableAdapter(this);
            setListAdapter(adapter);

            getExpandableListView().setOnCreateContextMenuListener(this);
            getExpandableListView().setOnScrollListener(scrollListener);
            
            // Attach touch listener
            AcastUtils.attachTouchListener(getExpandableListView(), this,
                    helper.sortOptions.activityClass);

            // Attach key listener
            getExpandableListView().setOnKeyListener(keyListener);
            getExpandableListView().setFastScrollEnabled(true);
            // Updates start only after all listeners are attached. They stop in onPause, and the
            // updater is released in onDestroy.
            helper.startUpdates();
        }
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu,
            final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        FeedRowAdapter.addContextMenuItems(menu);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // The helper builds the sort dialogs. An id it does not know yields null and goes to
        // super.
        final Dialog dialog = helper.createSortDialog(id, this);
        return (dialog == null) ? super.onCreateDialog(id) : dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return FeedRowAdapter.addOptionsMenuItems(menu);
    }

    @Override
    protected void onDestroy() {
        AcastUtils.releaseResources(helper.updater);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Keys that AcastUtils does not claim fall through to the default handling.
        return AcastUtils.handleKeyDown(this, keyCode)
            ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return helper.handleOptionsItem(item, this)
            ? true : super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        helper.stopUpdates();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the header dates are refreshed here. Updates stopped in onPause are started only in
        // onCreate.
        helper.updateHeaderDates();
    }
}
