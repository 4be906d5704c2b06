/*
 * Shows feeds as a grid and passes sorting, the header, menus and background updates to a
 * FeedListController. loadState gets the sorted feeds from the controller, invalidates each feed's
 * cached icon and stages the list; updateViews swaps the staged list in and refreshes the grid.
 * Tapping a cell opens that feed's list, and a long press opens a context menu whose actions the
 * controller carries out.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.feedlist.FeedListController;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Feed;

import java.util.List;

/**
 * Grid for showing feeds
 */
public class FeedsGrid extends Activity implements AdapterView.OnItemClickListener,
		KeyHandler, SelectionListener {

	public FeedsGrid() {
	}

	static final String TAG = FeedsGrid.class.getSimpleName();

	private FeedsGridAdapter gridAdapter;

	/**
	 * Created first in onCreate; every menu, dialog, sort and update call in this class goes
	 * through it.
	 */
	FeedListController menuHelper;

	@Override
	public final boolean updateViews() {
		// loadState stages a sorted list in filteredItems, and this swaps it into items and
		// clears it. A second call without a new loadState keeps the current items.
		menuHelper.updateSortLabels();
		if (gridAdapter.filteredItems != null) {
			gridAdapter.items = gridAdapter.filteredItems;
			gridAdapter.filteredItems = null;
		}
		gridAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public final boolean loadState(boolean selected) {
		// Each feed's cached icon is invalidated so the grid does not show an old one after
		// reloading.
		List sorted = menuHelper.getSortedFeeds();
		for (Feed element : (List<Feed>) sorted) {
			IconCache.INSTANCE.invalidate(element);
		}
		gridAdapter.filteredItems = sorted;
		return true;
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	public final int getTitleResId() {
		return R.string.feeds;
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
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int id = item.getItemId();

		// The grid position gives both the feed and the index into the current items.
		int position = info.position;
		Feed f = gridAdapter.getItem(position);

		// IDs the controller does not handle go to the default handling.
		return menuHelper.handleContextItem(id, position, this, 0, this, f,
				gridAdapter.items) ? true : super.onContextItemSelected(item);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menuHelper = new FeedListController(this, TAG);

		setContentView(R.layout.feeds_grid);

		menuHelper.createHeaderView(this);

		// If the controller has no activity after building the header, the grid is never set up
		// and updates are not started.
		if (menuHelper.activity == null) {
			return;
		}

		GridView g = (GridView) findViewById(R.id.gridview);
		gridAdapter = new FeedsGridAdapter(this);
		g.setAdapter(gridAdapter);

		g.setOnCreateContextMenuListener(this);

		// Updates start only after the adapter is attached, so staged lists have a grid to go to.
		menuHelper.startUpdates();

		g.setFastScrollEnabled(true);

		g.setOnItemClickListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		FeedListController.addContextMenuItems(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The controller returns null for dialog IDs it does not build, and those go to the
		// default handling.
		Dialog dialog = menuHelper.createSortDialog(id, this);
		
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return FeedListController.addOptionsMenuItems(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller's update task when the activity is destroyed.
		AcastUtils.releaseTask(menuHelper.updater);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Feed f = gridAdapter.getItem(position);
		FeedListController.openFeedList(this, f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (AcastUtils.handleKeyDown(this, keyCode)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = menuHelper.handleOptionsItem(item, this);

		return handled ? true : super.onOptionsItemSelected(item);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop on pause; onResume refreshes the header dates but does not call
		// startUpdates.
		menuHelper.stopUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuHelper.updateHeaderDates();
	}
}
