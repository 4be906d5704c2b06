/*
 * Shows the podcast feeds as a list, with FeedsListAdapter holding the rows and FeedRowAdapter
 * doing the sorting, header, menus and periodic updates. Refreshing takes two steps that share the
 * adapter's pendingItems field. loadState fetches the sorted feeds, drops their cached icons and
 * stages the list. updateViews then swaps the staged list in and redraws, so new data only shows
 * after both calls have run in that order. The adapter and listeners are only set up when the
 * helper ends up with an activity, and updates are stopped again in onPause.
 */
package com.welnorex.android.acast.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.feedlist.FeedRowAdapter;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Feed;

import java.util.List;

/**
 * Activity for the Podcast list view.
 */
public class FeedsList extends ListActivity implements KeyHandler, SelectionListener
{
  /**
   * Also passed to FeedRowAdapter in onCreate as its tag.
   */
  static final String TAG = FeedsList.class.getSimpleName();

  /** Adapter for feeds as database query result. */
  FeedsListAdapter adapter;

  /** Helper for various feed related actions. */
  FeedRowAdapter helper;

  /** Scroll listener of the list. */
  private AbsListView.OnScrollListener scrollListener = new FeedsListScrollListener(this);

  /** Key listener of the list. */
  private View.OnKeyListener keyListener = new FeedsListKeyListener(this);

  @Override
  public final boolean updateViews()
  {
    // The sort labels are refreshed on every call, even when no new list was staged.
    helper.updateSortLabels();

    // reload after updating from list
    if (adapter.pendingItems != null)
    {
      // The staged list replaces the shown one only once, and clearing it stops the next call from
      // swapping again. Without a staged list the current items are simply redrawn.
      adapter.items = adapter.pendingItems;
      adapter.pendingItems = null;
    }
    adapter.notifyDataSetChanged();

    // Always reports success, whether or not a staged list was applied.
    return true;
  }

  @Override
  public final boolean loadState(boolean enable)
  {
    // reload the feeds and invalidate their icons
    List<Feed> feeds = helper.getSortedFeeds();
    // Each feed's icon is invalidated so that its row loads the icon again instead of showing a
    // stale cached one.
    for (Feed feed : feeds)
    {
      IconCache.INSTANCE.invalidate(feed);
    }
    // Only staged here. The list the adapter shows is untouched until updateViews applies it.
    adapter.pendingItems = feeds;
    return true;
  }

  @Override
  public final boolean isSelectable()
  {
    return false;
  }

  @Override
  public final int getTitleResId()
  {
    return R.string.feeds;
  }

  @Override
  public final View.OnKeyListener getKeyListener()
  {
    return keyListener;
  }

  @Override
  public final boolean hidesPlayerBar()
  {
    return false;
  }

  @Override
  public boolean onContextItemSelected(MenuItem mi)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mi.getMenuInfo();
    int itemId = mi.getItemId();
    int pos = info.position;

    Feed feed = adapter.getItem(pos);
    // The helper gets the position, the feed and the full item list. If it does not claim the item
    // id, the framework default handles it.
    if (helper.handleContextItem(itemId, pos, this, 1, this, feed, adapter.items))
    {
      return true;
    }
    return super.onContextItemSelected(mi);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    helper = new FeedRowAdapter(this, TAG);

    setContentView(R.layout.feeds_list);

    helper.addFeedHeader(getListView(), this);

    // addFeedHeader runs first and may leave helper.activity null. In that case adapter stays null
    // and no listeners or updates are registered.
    if (helper.activity != null)
    {
      // initialize the adapter
      adapter = new FeedsListAdapter(this);
      setListAdapter(adapter);
  
      // register the context menu listener
      getListView().setOnCreateContextMenuListener(this);
  
      // register the scroll listener
      getListView().setOnScrollListener(scrollListener);
  
      // register the gesture listener
      ACastApplication application = AcastUtils.getAcastApplication(this);
      SharedPreferences prefs = application.prefs;
      Class<?> target = AcastUtils.getDefaultFeedsViewClass(this, prefs);
      // The gesture listener needs the default feeds view class, which is read from the shared
      // preferences.
      AcastUtils.attachTouchListener(getListView(), this, target);
  
      // register the list listener for the row short keys
      getListView().setOnKeyListener(keyListener);
  
      // enable fastscroll
      getListView().setFastScrollEnabled(true);

      // Updates start last, once the adapter and all list listeners exist.
      helper.startUpdates();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    FeedRowAdapter.addContextMenuItems(menu);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog d = helper.createSortDialog(id, this);
    // A null from the helper means the id is not a sort dialog, so the framework builds it
    // instead.
    return d == null ? super.onCreateDialog(id) : d;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return FeedRowAdapter.addOptionsMenuItems(menu);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The helper's updater is released after the framework teardown.
    AcastUtils.releaseResources(helper.updater);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The app-wide key handler gets the key first, and only unhandled keys reach the default
    // behaviour.
    return (AcastUtils.handleKeyDown(this, keyCode) ? true : super.onKeyDown(keyCode, event));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    super.onListItemClick(l, v, position, id);
    // The tapped row's feed is looked up through the adapter and its own list is opened.
    Feed feed = adapter.getItem(position);
    FeedRowAdapter.openFeedList(this, feed);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (helper.handleOptionsItem(item, this))
    {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // disable updates
    helper.stopUpdates();
  }

  @Override
  protected void onResume()
  {
    // Only the header dates are refreshed here. Nothing in this method restarts the updates that
    // onPause stopped.
    super.onResume();
    // resume updates
    helper.updateHeaderDates();
  }
}
