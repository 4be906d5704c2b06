/*
 * Shows the current playlist as a list, with up to six memory buttons and a context menu for each
 * entry. The menu can play, reorder, remove, mark, download or share an entry, and each button
 * loads or stores a saved playlist. Changes go to the playlist through static MainService calls
 * rather than by editing the adapter directly. loadState copies the play state from mainService
 * into the adapter's pending items, and updateViews applies them. Both return false while
 * mainService is null, and this class never assigns it. onCreate needs a StartupActivity: it
 * registers the service callback there, which onDestroy removes, while the service listener is
 * added in onResume and removed in onPause.
 */
package com.welnorex.android.acast.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.widget.Button;
import android.widget.ListView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.ItemListAdapter;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

/**
 * Activity which implements playlist
 */
public class FeedItemPlayList extends ListActivity implements
		KeyHandler, SelectionListener {

	/**
	 * Used as the logging tag and also handed to the ProgressWorker and the list adapter.
	 */
	static final String TAG = FeedItemPlayList.class.getSimpleName();

	/**
	 * Settings keys for the names the user gave the memory buttons; index i in this and the next
	 * two arrays always describes the same button.
	 */
	private static final String[] PLAY_BUTTON_NAME_KEYS = new String[] {
			"PL1NAME", "PL2NAME", "PL3NAME", "PL4NAME", "PL5NAME", "PL6NAME" };

	/**
	 * Keys under which each button's saved playlist is stored and loaded, passed to both the click
	 * and the long-click listener.
	 */
	private static final String[] PLAY_BUTTON_KEYS = new String[] {
			"PL1", "PL2", "PL3", "PL4", "PL5", "PL6" };

	/**
	 * Fallback button labels used when no name is stored, so an unnamed first button shows "PL1".
	 */
	private static final String[] DEFAULT_BUTTON_KEYS = new String[] {
			"PL1", "PL2", "PL3", "PL4", "PL5", "PL6" };

	private PlaylistMemoryButtons buttons = new PlaylistMemoryButtons();

	FeedStore dbHelper;

	ProgressWorker refreshHelper;

	private SharedPreferences preferences;

	int sleepHour;

	ItemListAdapter adapter;

	int sleepMinute;

	/**
	 * Row chosen by a plain tap when the default action opens the context menu; -1 means none, and
	 * onContextItemSelected uses it once and resets it.
	 */
	private int pendingPosition = -1;

	/**
	 * Parsed from the player type preference; the value 2 makes playItem also open the Player
	 * screen.
	 */
	private int playerTypeValue;

	/**
	 * Default tap action from preferences, defaulting to "1"; "4" makes a tap open the context
	 * menu instead of playing.
	 */
	private String defaultAction;

	private StartupActivity startupActivity;

	private final ServiceListener serviceListener = new PlayListServiceListener(this);

	private final ServiceComponent serviceCallback = new PlayServiceConnection(this);

	MainService mainService;

	public FeedItemPlayList() {
		// Built in the constructor, so refreshHelper exists even when onCreate returns early, and
		// onDestroy can always release it.
		refreshHelper = new ProgressWorker(TAG, this, this, true);
	}

	/**
	 * Play item at position of current item list
	 * 
	 * @param position
	 */
	private void playItem(int position) {

		// The position is passed to the service as is, so it must index the playlist the service
		// holds, which is the list shown here.
		MainService.playAt(this, position);

		// Other player types start playback and leave the user on this list.
		if (playerTypeValue == 2) {
			AcastUtils.startActivityWithStartup(this,
					new Intent(this, Player.class));
		}

	}

	/**
	 * Set up the given button as everything required to work as a play button
	 * goes (text, on click and long click listeners etc)
	 */
	private void setupPlayButton(Button button, Map settings, int index,
			int memoryButtons) {
		// Uses the stored name if there is one, else the fallback: with no "PL1NAME" setting,
		// button 0 reads "PL1".
		final String buttonName = HttpUtils.coalesce((String) settings
				.get(PLAY_BUTTON_NAME_KEYS[index]), DEFAULT_BUTTON_KEYS[index]);

		button.setText(buttonName);

		final String key = PLAY_BUTTON_KEYS[index];
		button.setOnClickListener(new PlaylistLoadClickListener(this, key));

		final String nameKey = PLAY_BUTTON_NAME_KEYS[index];
		// Holds the same key as key above; the long-click listener stores the playlist under the
		// key that the click listener loads it from.
		final String playListKey = PLAY_BUTTON_KEYS[index];

		button.setOnLongClickListener(new StorePlaylistLongClickListener(this,
				button, nameKey, playListKey));
		// Only the first memoryButtons buttons are shown: with 3, indexes 0 to 2 are visible and 3
		// to 5 are GONE; with the default 0 all are hidden.
		int visibility = index < memoryButtons ? View.VISIBLE : View.GONE;
		button.setVisibility(visibility);

	}

	/**
	 * Load preferences into class variables
	 * 
	 * @param key
	 */
	void loadPreferences(String key) {
		// A null key reloads both values; a non-null key reloads only the value whose preference
		// key matches it, and other keys change nothing.
		String pt = getString(R.string.PLAYERTYPE_key);

		if (key == null || key.equals(pt)) {
			// Integer.parseInt throws NumberFormatException if the stored player type is not
			// numeric; "0" is used when the preference is absent.
			playerTypeValue = Integer.parseInt(preferences.getString(pt, "0"));
		}

		String da = getString(R.string.DEFAULTACTION_key);

		if (key == null || key.equals(da)) {
			defaultAction = preferences.getString(da, "1");
		}

	}

	/**
	 * Prepare list for usage
	 */
	@Override
	public final boolean updateViews() {

		// False tells the caller that nothing was applied because there is no service to read
		// from.
		if (mainService == null)
			return false;

		// Apply pending items
		adapter.applyPendingItems();
		return true;
	}

	/**
	 * Prepare the activity for showing data
	 * 
	 * @param selected
	 */
	@Override
	public final boolean loadState(boolean selected) {

		if (mainService == null)
			return false;

		// Any exception thrown while loading is logged and reported as false instead of being
		// passed to the caller.
		try {
			if (dbHelper == null) {
				Logger.warn(TAG, "prepare fetch=" + selected
						+ " mDbHelper == null");
				return false;
			}

			// When selected is false nothing is loaded, but the call still counts as a success.
			if (selected) {
				// Fills the adapter's playlist from the service; the next line stages that list as
				// pending, and updateViews later makes it visible.
				adapter.loadPlayState(mainService);

				// Set pending items
				adapter.setPendingItems(adapter.playlistItems);

			}

			return true;
		} catch (Exception x) {
			Logger.errorWithThrowable(TAG, x.getMessage(), x);
			return false;
		}
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	public final int getTitleResId() {
		return R.string.playlist;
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
		// A long-pressed row supplies info.position; after a tap that opened the menu, the stored
		// pendingPosition wins and is cleared. If neither gives a row, position stays -1 and every
		// branch below falls through to super.
		int position = -1;
		if (pendingPosition == -1 && info != null) {
			position = info.position;
		} else {
			position = pendingPosition;
			pendingPosition = -1;
		}

		boolean result;
		// These IDs must match the ones added in onCreateContextMenu (37 play, 27 move to top, 28
		// move to bottom, 31 info, 32 remove, 33 remove and delete, 34 and 35 mark, 36 view feed,
		// 38 download, 39 share).
		if (position != -1 && 37 == id) {
			playItem(position);
			result = true;
		} else if (position != -1 && 27 == id) {

			// The reordered list is built from the adapter's items and then sent to the service as
			// a whole new playlist; the adapter is not changed here.
			LinkedList newPlayList = AcastUtils.filterItems(adapter.items, true);
			HttpUtils.moveToFront(newPlayList, position);

			MainService.setPlaylist(this, newPlayList);

			result = true;

		} else if (position != -1 && 28 == id) {

			LinkedList newPlayList = AcastUtils.filterItems(adapter.items, true);

			HttpUtils.moveToBack(newPlayList, position);

			MainService.setPlaylist(this, newPlayList);

			result = true;

		} else if (position != -1 && 31 == id) {

			AcastUtils.openFeedItemInfo(this, adapter.items, position);

			result = true;

		} else if (position != -1 && 32 == id) {

			// Removes the entry by its index in the playlist, not by episode id.
			MainService.removePlaylistItems(this, Arrays
					.asList(new Integer[] { new Integer(position) }));

			refreshHelper.awaitReady();

			result = true;
		} else if (position != -1 && 33 == id) {

			// The episode is read before removal, because removing it shifts the positions of the
			// entries after it.
			Episode e = adapter.items.get(position);
			AcastUtils.deleteItemFile(dbHelper, e);
			MainService.removePlaylistItems(this, Arrays
					.asList(new Integer[] { new Integer(position) }));
			refreshHelper.awaitReady();
			return true;

		} else if (position != -1 && 34 == id) {

			// The mark is written to the database, then the service is told to refresh only that
			// entry.
			AcastUtils.markItemCompleted(dbHelper, adapter.getItem(position), this);
			MainService.refreshPlaylistItem(this, position);

			result = true;
		} else if (position != -1 && 35 == id) {

			AcastUtils.markItemNotCompleted(dbHelper, adapter.getItem(position), this);
			MainService.refreshPlaylistItem(this, position);

			result = true;
		} else if (position != -1 && 36 == id) {

			Intent i = new Intent(this, FeedItemList.class);

			Episode e = adapter.getItem(position);
			// A null episode opens nothing, but the menu item still counts as handled.
			if (e != null) {
				i.putExtra("feedid", e.feedId);
				AcastUtils.startActivityWithStartup(this, i);
			}

			result = true;

		} else if (position != -1 && 38 == id) {

			Episode e = adapter.getItem(position);

			AcastUtils.downloadItem(this, mainService, adapter, e,
					refreshHelper, true);
			result = true;
		} else if (position != -1 && 39 == id) {

			AcastUtils.shareFeedItem(this, adapter.getItem(position));
			result = true;
		} else {
			// Any other ID, or a call without a row, goes to the default handling.
			result = super.onContextItemSelected(item);
		}

		return result;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a StartupActivity the activity returns early, leaving preferences, the adapter
		// and the buttons unset.
		startupActivity = AcastUtils.getStartupActivity(this);

		if (startupActivity == null) {
			AcastUtils.showShortcutAddedAndFinish(this);
			return;
		}

		ACastApplication app = AcastUtils.getAcastApplication(this);
		preferences = app.prefs;
		dbHelper = app.database;

		preferences
				.registerOnSharedPreferenceChangeListener(new PlayerPreferenceListener(
						this));

		// Null loads both values before the list exists, so the first tap already uses the saved
		// player type and default action.
		loadPreferences(null);

		setContentView(R.layout.play_list);

		adapter = new ItemListAdapter(TAG, getResources(),
				getLayoutInflater(), dbHelper, true);
		setListAdapter(adapter);

		// Number of memory buttons to show, read as a string preference that defaults to "0".
		int memoryButtonCount = Integer.parseInt(preferences.getString(
				getString(R.string.PLAYLISTMEMORYBUTTONS_key), "0"));

		// A single settings read returns the names for all six buttons.
		Map settings = dbHelper.getSettings(PLAY_BUTTON_NAME_KEYS);

		buttons.memoryButton1 = (Button) findViewById(R.id.p1);
		setupPlayButton(buttons.memoryButton1, settings, 0, memoryButtonCount);

		buttons.memoryButton2 = (Button) findViewById(R.id.p2);
		setupPlayButton(buttons.memoryButton2, settings, 1, memoryButtonCount);

		buttons.memoryButton3 = (Button) findViewById(R.id.p3);
		setupPlayButton(buttons.memoryButton3, settings, 2, memoryButtonCount);

		buttons.memoryButton4 = (Button) findViewById(R.id.p4);

		setupPlayButton(buttons.memoryButton4, settings, 3, memoryButtonCount);

		buttons.memoryButton5 = (Button) findViewById(R.id.p5);

		setupPlayButton(buttons.memoryButton5, settings, 4, memoryButtonCount);

		buttons.memoryButton6 = (Button) findViewById(R.id.p6);
		setupPlayButton(buttons.memoryButton6, settings, 5, memoryButtonCount);

		// Long presses on list rows now open the menu built in onCreateContextMenu.
		getListView().setOnCreateContextMenuListener(this);
		AcastUtils.attachKeyListener(getListView(), adapter);

		Class defaultView = AcastUtils.getDefaultFeedsViewClass(this,
				preferences);
		AcastUtils.attachTouchListener(getListView(), this, defaultView);

		// The matching removal happens in onDestroy.
		startupActivity.addServiceCallback(serviceCallback);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Items appear in the order they are added here, not in ID order.
		menu.add(0, 37, 0, R.string.play);
		menu.add(0, 27, 0, R.string.movetotop);
		menu.add(0, 28, 0, R.string.movetobottom);

		menu.add(0, 31, 0, R.string.info);
		menu.add(0, 32, 0, R.string.remove);
		menu.add(0, 33, 0, R.string.removeanddelete);
		menu.add(0, 34, 0, R.string.markread);
		menu.add(0, 35, 0, R.string.markunread);
		menu.add(0, 36, 0, R.string.viewfeed);
		menu.add(0, 38, 0, R.string.download);
		menu.add(0, 39, 0, R.string.share);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialog 3 is the sleep/alarm dialog opened from options item 3; its OK, remove and cancel
		// buttons are each handled by a listener that holds this activity.
		if (3 == id) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogview = inflater.inflate(R.layout.sleepalarmdialog, null);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_lock_idle_alarm);
			dialog.setTitle("Sleep/Alarm");
			dialog.setView(dialogview);
			dialog.setPositiveButton(R.string.ok, new SleepTimeSetListener(
					this, dialogview));

			dialog.setNeutralButton(R.string.remove, new SleepCancelListener(
					this));

			dialog.setNegativeButton(R.string.cancel,
					new PlayListDialogListener(this));

			return dialog.create();
		}

		return super.onCreateDialog(id);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Items 7, 2 and 11 go on the top level; the rest go into the submenu returned by
		// AcastUtils.addMenus. All IDs must match onOptionsItemSelected.
		menu.add(0, 7, 0, R.string.clearanddeletecompleted)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, 2, 0, R.string.clearall).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, 11, 0, R.string.history).setIcon(
				android.R.drawable.ic_menu_recent_history);

		SubMenu submenu = AcastUtils.addMenus(menu);

		submenu.add(0, 4, 0, R.string.refresh);

		submenu.add(0, 6, 0, R.string.clearcompleted);
		submenu.add(0, 5, 0, R.string.markallread);
		submenu.add(0, 9, 0, R.string.markallunread);
		submenu.add(0, 10, 0, R.string.downloadall);
		submenu.add(0, 8, 0, R.string.locatecurrent);
		submenu.add(0, 3, 0, R.string.sleepalarm);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AcastUtils.releaseResources(refreshHelper);
		// startupActivity is null when onCreate returned early, and then the callback was never
		// added.
		if (startupActivity != null) {
			startupActivity.removeServiceCallback(serviceCallback);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (AcastUtils.handleKeyDown(this, keyCode)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// With action "4" the whole list's menu is opened, so the tapped row is handed over
		// through pendingPosition.
		boolean shouldOpenMenu = "4".equals(defaultAction);

		if (shouldOpenMenu) {

			pendingPosition = position;

			openContextMenu(getListView());

		} else {
			playItem(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int menuId = item.getItemId();

		// IDs the shared handler accepts never reach the local branches below.
		if (AcastUtils.handleMenuSelection(startupActivity, menuId)) {
			return true;
		}

		if (2 == menuId) {
			MainService.clearPlaylist(this);
			refreshHelper.awaitReady();
		} else if (3 == menuId) {
			showDialog(3);
		} else if (4 == menuId) {
			refreshHelper.awaitReady();
		} else if (8 == menuId) {

			// Searches the shown items for the episode the service is playing; if none matches,
			// the selection stays where it was.
			long id = mainService.getCurrentItemId();

			int len = adapter.items.size();
			for (int i = 0; i < len; ++i) {
				Episode fi = adapter.items.get(i);
				if (fi != null && fi.episodeId == id) {
					getListView().setSelection(i);
					break;
				}
			}

		} else if (5 == menuId) {

			// Marking runs as a task posted to refreshHelper instead of inline in the menu
			// handler.
			refreshHelper.post(new PlayListMarkAllReadRunnable(FeedItemPlayList.this));

		} else if (9 == menuId) {

			refreshHelper.post(new PlayListMarkAllUnreadRunnable(FeedItemPlayList.this));

		} else if (10 == menuId) {

			AcastUtils.downloadAllItems(this, mainService, adapter.items, false);

		} else if (6 == menuId) {

			// Clearing completed entries is skipped when no items are loaded.
			if (adapter.items != null) {

				refreshHelper.post(new CollectDeletedItemsRunnable(this));

			}

		} else if (7 == menuId) {

			AppUtils.showConfirmDialog(this, new ClearPlayListConfirmListener(
					FeedItemPlayList.this));

		} else if (11 == menuId) {

			// The history setting is split into entries with splitSemicolons, and each label is
			// the part before the comma. The full entries go to the listener, so choice i refers
			// to split[i].
			String h = dbHelper.getSettingOrNull("PLAYLISTHISTORY");

			if (HttpUtils.isNullOrEmpty(h)) {
				AppUtils.showShortToastText(this, "No history...");
			} else {

				String[] split = HttpUtils.splitSemicolons(h);
				String[] names = new String[split.length];
				for (int i = 0; i < names.length; ++i) {
					names[i] = HttpUtils.substringBeforeComma(split[i]);
				}

				int selected = -1;
				AppUtils.showChoiceDialog(this, names, selected,
						new PlayListItemSelectListener(this, split));

			}

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Service updates reach this screen only between onResume and onPause.
		startupActivity.removeServiceListener(serviceListener);

		refreshHelper.hideProgress();
		refreshHelper.stopAutoRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();

		startupActivity.addServiceListener(serviceListener);

		refreshHelper.awaitReady();
		refreshHelper.resetInterval();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The adapter is reset on stop; the lists are reloaded by later loadState and updateViews
		// calls.
		adapter.reset();
	}

}
