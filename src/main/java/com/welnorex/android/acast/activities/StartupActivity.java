/*
 * Hosts the app's screens as child activities inside one window, with tab buttons, a content frame
 * and an ad banner. Navigation goes through openIntent, which starts the child by its short class
 * name, swaps its view into the content frame, highlights the matching tab and records the intent
 * in the application's recent-intent history. goBack walks that history backwards. MainService is
 * bound in onStart, and on connection it is handed to the PlayerController, the service listener
 * and each registered ServiceComponent.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.analytics.events.EventTracker;
import com.google.ads.AdView;
import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Rotate3dAnimation;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.feedlist.PlayerController;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceBinder;
import com.welnorex.android.acast.services.main.ServiceComponent;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StartupActivity extends ActivityGroup implements ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener {

	static final String TAG = StartupActivity.class.getSimpleName();

	LocalActivityManager activityManager;

	StartupViews views = new StartupViews();
	
	ACastApplication application;
	
	AdView adView;

	/**
	 * Cached preference flags, refreshed by readSettings; hideTabs is read only in onCreate.
	 */
	private FlagHolder settings = new FlagHolder();

	List serviceListeners = new ArrayList();
	/**
	 * Components that need the service: each is attached when the service connects and has start()
	 * called when it disconnects.
	 */
	private List serviceCallbacks = new ArrayList();
	/**
	 * Each flag makes the matching menu build run once per opened view; openIntent resets all
	 * three.
	 */
	private boolean optionsMenuCreated = false;
	private boolean contextMenuCreated = false;
	private boolean prepareMenuDone = false;

	public PlayerController lifecycleHelper;

	public MainService mainService;

	/**
	 * Fallback child class, used when the default-view preference holds an unknown value;
	 * readSettings sets it from the default-feeds-view preference.
	 */
	Class defaultFeedsView;

	/**
	 * Counts only switches to views that show the banner, and drives the ad reload on every eighth
	 * one.
	 */
	private int tabSwitchCount = 0;

	/**
	 * Index 4 stands for a view with no tab button, and only slots 0 to 3 of buttons are filled,
	 * so 4 is never used as an array index. For example, going from 2 to 4 greys button 2 and
	 * highlights none.
	 */
	private void selectTab(int tabIndex) {
		int currentTab = views.currentTab;
		if (currentTab != tabIndex) {
			if (currentTab != 4) {
				views.buttons[currentTab].setBackgroundResource(R.drawable.drawer_grey);
			}
			if (tabIndex != 4) {
				views.buttons[tabIndex].setBackgroundResource(R.drawable.drawer_black);
			}
			views.currentTab = tabIndex;
		}
	}

	/**
	 * A null passedIntent means restore: the newest recent intent, or if the history is empty, the
	 * view named by the default-view preference. currentIntent is stored as given; every caller
	 * except goBack passes null.
	 */
	private void openIntent(Intent passedIntent, Intent currentIntent) {

		this.application.currentIntent = currentIntent;
		Intent intent = passedIntent;
		String activityId;
		if (intent == null) {
			intent = (Intent) this.application.recentIntents.peek();
			if (intent == null) {
				// Values map to views: 1 feeds list (also used when unset), 0 main menu, 8
				// categories, 2 filters, 3 playlist, 5 player, 7 download queue, 4 add feed, 6
				// preferences; any other value opens defaultFeedsView.
				String defaultView = application.prefs.getString(getString(R.string.DEFAULTVIEW_key), "1");
				if ("1".equals(defaultView)) {
					intent = new Intent(this, FeedsList.class);
				}
				else if ("0".equals(defaultView)) {
					intent = new Intent(this, MainMenu.class);
				}
				else if ("8".equals(defaultView)) {
					intent = new Intent(this, CategoryList.class);
				}
				else if ("2".equals(defaultView)) {
					intent = new Intent(this, FilterList.class);
				}
				else if ("3".equals(defaultView)) {
					intent = new Intent(this, FeedItemPlayList.class);
				}
				else if ("5".equals(defaultView)) {
					intent = new Intent(this, Player.class);
				}
				else if ("7".equals(defaultView)) {
					intent = new Intent(this, DownloadQueueList.class);
				}
				else if ("4".equals(defaultView)) {
					intent = new Intent(this, FeedAdd.class);
				}
				else if ("6".equals(defaultView)) {
					intent = new Intent(this, PreferenceEdit.class);
				}
				else {
					intent = new Intent(this, defaultFeedsView);
				}
				application.addRecentIntent(intent);
			}
			// The short class name, such as .activities.FeedsList, is both the child's id in the
			// activity manager and the key for choosing a tab below.
			activityId = intent.getComponent().getShortClassName();
		}
		else {
			activityId = intent.getComponent().getShortClassName();
			String currentId = activityManager.getCurrentId();
			// An intent for the view already showing is not recorded again, so reopening that view
			// does not grow the history.
			if (!activityId.equals(currentId)) {
				this.application.addRecentIntent(intent);
			}
		}
		Window w = activityManager.startActivity(activityId, intent);
		View newView = w.getDecorView();
		// The previous child's view is removed so that only the new one fills the frame.
		views.contentFrame.removeAllViews();
		views.contentFrame.addView(newView);
		Activity activity = activityManager.getCurrentActivity();
		if (activity instanceof KeyHandler) {
			KeyHandler keyHandler = (KeyHandler) activity;
			lifecycleHelper.setHidden(keyHandler.hidesPlayerBar());
			setTitle(keyHandler.getTitleResId());
			// Banner handling applies only while the app is not unlocked: the banner is hidden for
			// selectable views and shown for all others.
			if (!application.unlocked) {
				if (keyHandler.isSelectable()) {
					views.bannerFrame.setVisibility(View.GONE);
				}
				else {
					views.bannerFrame.setVisibility(View.VISIBLE);
					// once in 8 switches load new ad
					this.tabSwitchCount++;
					// Because the counter rises only on switches that show the banner, the 8th,
					// 16th and so on of those switches request a fresh ad.
					if (tabSwitchCount % 8 == 0) {
						loadAd();
					}
				}
			}
		}
		
		if (".activities.FeedsGrid".equals(activityId)) {
			selectTab(0);
		}
		else if (".activities.FeedsList".equals(activityId)) {
			selectTab(0);
		}
		else if (".activities.FeedItemList".equals(activityId)) {
			selectTab(0);
		}
		else if (".activities.CategoryList".equals(activityId)) {
			selectTab(0);
		}
		else if (".activities.FilterList".equals(activityId)) {
			selectTab(1);
		}
		else if (".activities.FeedItemPlayList".equals(activityId)) {
			selectTab(2);
		}
		else if (".activities.FeedAdd".equals(activityId)) {
			selectTab(3);
		}
		else {
			selectTab(4);
		}
		// reduce number of intents
		if (this.application.recentIntents.size() > 3) {
			this.application.recentIntents.removeLast();
		}
		// reset menus
		this.optionsMenuCreated = false;
		this.contextMenuCreated = false;
		this.prepareMenuDone = false;
	}

	// rotates the view out around its vertical axis
	static void startFlipAnimation(StartupActivity activity, View view) {
		// Rotates the view from 0 to -90 degrees over 700 ms about its centre, accelerating. For a
		// view 480 pixels wide, the centre x is 240 and the depth is -192. FlipAnimationListener
		// receives the same geometry.
		float centerX = view.getWidth() / 2.0F;
		float centerY = view.getHeight() / 2.0F;
		float depthZ = -0.4F * view.getWidth();
		Rotate3dAnimation rotation = new Rotate3dAnimation(0.0F, -90.0F, centerX, centerY, depthZ, true);
		rotation.setDuration(700L);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipAnimationListener(activity, centerX, centerY, depthZ, view));
		view.startAnimation(rotation);
	}

	/**
	 * A null key reloads all three settings. Otherwise only the setting whose preference key
	 * matches is reloaded, and an unrelated key changes nothing.
	 */
	private void readSettings(String keyToCheck) {
		String message = "readSettings: " + keyToCheck;
		SharedPreferences prefs = application.prefs;
		String propKey = getString(R.string.RESUMEWITHMEDIABUTTON_key);
		if (keyToCheck == null || keyToCheck.equals(propKey)) {
			settings.resumeWithMediaButton = prefs.getBoolean(propKey, false);
		}
		propKey = getString(R.string.HIDETABS_key);
		if (keyToCheck == null || keyToCheck.equals(propKey)) {
			settings.hideTabs = prefs.getBoolean(propKey, false);
		}
		propKey = getString(R.string.DEFAULTFEEDSVIEW_key);
		if (keyToCheck == null || keyToCheck.equals(propKey)) {
			defaultFeedsView = AcastUtils.getDefaultFeedsViewClass(this, prefs);
		}
	}

	/**
	 * Logs an OC event with the view name under V, the action under A and the string "false" under
	 * C.
	 */
	static void reportEvent(String viewName, String actionName) {
		Map map = new HashMap();
		map.put("V", viewName);
		map.put("A", actionName);
		map.put("C", "" + false);
		EventTracker.logEvent("OC", map);
	}

	/**
	 * Checks three cases in order. A class extra opens that class with all extras copied; a VIEW
	 * action, matched ignoring case, opens FeedAdd with the data string as url; anything else
	 * restores the last or the default view.
	 */
	private void handleIntent(Intent intent) {
		if (intent.hasExtra("class")) {
			String extraClassName = intent.getStringExtra("class");
			String message = "handleIntent: has class: " + extraClassName;
			Intent newIntent = new Intent();
			newIntent.setClassName(this, extraClassName);
			newIntent.putExtras(intent);
			openIntent(newIntent, null);
		}
		else if (android.content.Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
			// open the add view with the given url
			String url = intent.getDataString();
			String message = "handleIntent: has view data: " + url;
			Intent newIntent = new Intent(this, FeedAdd.class);
			newIntent.putExtra("url", url);
			openIntent(newIntent, null);
		}
		else {
			openIntent(null, null);
		}
	}

	/**
	 * Does nothing once the app is unlocked. Otherwise it replaces the contents of the banner
	 * frame with a new AdView, wires the ad and click listeners, shows the frame and requests an
	 * ad.
	 */
	private void loadAd() {
		if (!application.unlocked) {
			adView = new AdView(this, com.google.ads.g.a, "YOUR_AD_PUBLISHER_ID");
			adView.a(adListener);
			adView.setOnClickListener(new StartupAdClickListener(this));
			views.bannerFrame.removeAllViews();
			views.bannerFrame.addView(adView);
			views.bannerFrame.setVisibility(View.VISIBLE);
			adView.a(new com.google.ads.d());
		}
	}

	/**
	 * Adds the AdRemovalBanner without clearing the frame, and only while the app is not unlocked.
	 */
	static void showFallbackBanner(StartupActivity activity) {
		if (!activity.application.unlocked) {
			AdRemovalBanner bannerView = new AdRemovalBanner(activity);
			activity.views.bannerFrame.addView(bannerView);
			activity.views.bannerFrame.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first entry is the view being left, and the next one becomes current; with no entry
	 * left, the activity finishes. Any exception thrown here is logged at debug level and the
	 * activity stays open.
	 */
	public final void goBack() {
		try {
			Intent currentIntent = (Intent) this.application.recentIntents.removeFirst();
			Intent intent = (Intent) this.application.recentIntents.peek();
			if (intent == null) {
				finish();
			}
			else {
				openIntent(intent, currentIntent);
			}
		}
		catch (Throwable t) {
			Logger.debug(TAG, "back intent is null, finish");
		}
	}

	/**
	 * One instance per activity, so the same object is both added to and removed from MainService.
	 */
	private final ServiceListener serviceListener = new StartupServiceForwarder(this);
	private final com.google.ads.e adListener = new StartupAdListener(this);
	
	public final void navigateTo(Intent intent) {
		openIntent ( intent, null);
	}
	
	/**
	 * If the service is already bound, the component is attached at once; otherwise
	 * onServiceConnected attaches it later.
	 */
	public final void addServiceCallback(ServiceComponent serviceComponent) {
		this.serviceCallbacks.add(serviceComponent);
		if (this.mainService != null) {
			serviceComponent.attach(this.mainService);
		}
	}

	/**
	 * Removal only stops later attach and start calls; the component is not detached here.
	 */
	public final void removeServiceCallback(ServiceComponent serviceComponent) {
		this.serviceCallbacks.remove(serviceComponent);
	}

	public final void addServiceListener(ServiceListener serviceListener) {
		this.serviceListeners.add(serviceListener);
	}

	public final void removeServiceListener(ServiceListener serviceListener) {
		this.serviceListeners.remove(serviceListener);
	}
	// override lifecycle methods
	
	@Override
	public void onBackPressed() {
		// Back, whether it comes from here or from onKeyDown, walks the recent-intent history
		// instead of simply closing the activity.
		goBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = AcastUtils.getAcastApplication(StartupActivity.this);
		application.prefs.registerOnSharedPreferenceChangeListener(this);
		// Window features must be requested before setContentView, which is why this runs first.
		// The title bar is shown unless the preference turns it off.
		if (!application.prefs.getBoolean(getString(R.string.SHOWWINDOWTITLE_key), true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else {
			setTitle(R.string.app_name);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
		// setTheme must also run before setContentView to take effect.
		if (application.prefs.getBoolean(getString(R.string.WHITEBACKGROUND_key), false)) {
			setTheme(R.style.Theme_Light_Workaround);
		}
		// Settings are loaded first so that hideTabs and defaultFeedsView are ready for the code
		// below.
		readSettings(null);

		setContentView(R.layout.border);
		activityManager = getLocalActivityManager();
		lifecycleHelper = new PlayerController(this);
		application.initialize(this);

		LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.tabs);
		if (settings.hideTabs) {
			buttonPanel.setVisibility(View.GONE);
		}
		// Button slots 0 to 3 match the tab indices that selectTab uses.
		views.buttons[0] = (Button) findViewById(R.id.tabfeeds);
		views.buttons[0].setOnClickListener(new ActivitySwitchClickListener(this));
		views.buttons[1] = (Button) findViewById(R.id.tabfilter);
		views.buttons[1].setOnClickListener(new FilterClickListener(this));
		views.buttons[2] = (Button) findViewById(R.id.tabplaylist);
		views.buttons[2].setOnClickListener(new PlayListClickListener(this));
		views.buttons[3] = (Button) findViewById(R.id.tabadd);
		views.buttons[3].setOnClickListener(new FeedAddClickListener(this));
		views.contentFrame = (FrameLayout) findViewById(R.id.content);
		views.bannerFrame = (FrameLayout) findViewById(R.id.banner_ad);

		// Runs after the views are looked up, because it needs bannerFrame.
		this.loadAd();

		Intent intent = getIntent();
		handleIntent(intent);
		// The extra is removed after handling, so the stored launch intent no longer carries it.
		intent.removeExtra("class");

		AcastUtils.attachTouchListener(this.getWindow().getDecorView(), this, defaultFeedsView);
		// check for crash log
		File crashLogFile = this.application.storage.getErrorLogFile();
		// A crash log left by an earlier run triggers a dialog that offers to view or send it.
		if (crashLogFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(crashLogFile);
				String crashLog = HttpUtils.readStreamToString(fis);
				// ask if crashed log should be sent
				AppUtils.showOkCancelDialog (this, "Force close detected! Do you want to view/send error?", new CrashDialogListener(this, crashLog));
			}
			catch (Exception e) {
				AppUtils.showLongToastText(this, e.getMessage());
			}
			// rotate crash file
			File backupFile = this.application.storage.getErrorBackupFile();
			// The old backup is deleted so the rename can take its place. Afterwards the log file
			// is gone, so the dialog is not offered again on the next start.
			backupFile.delete();
			crashLogFile.renameTo(backupFile);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Built only once per opened view; openIntent resets the flag.
		if (!contextMenuCreated) {
			contextMenuCreated = true;
			activityManager.getCurrentActivity().onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!optionsMenuCreated) {
			optionsMenuCreated = true;
			activityManager.getCurrentActivity().onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AcastUtils.releaseResources (this.lifecycleHelper);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyCodeHandled;
		// Back is always consumed here. Other keys go first to the child's key listener, and fall
		// through to the default handling only if that listener does not handle them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyCodeHandled = true;
			goBack();
		}
		else {
			boolean listenerDone;
			Activity activity = activityManager.getCurrentActivity();
			if (activity instanceof KeyHandler) {
				KeyHandler keyHandler = (KeyHandler) activity;
				View.OnKeyListener keyListener = keyHandler.getKeyListener();
				if (keyListener != null) {
					listenerDone = keyListener.onKey(getCurrentFocus(), keyCode, event);
				}
				else {
					listenerDone = false;
				}
			}
			else {
				listenerDone = false;
			}
			if (listenerDone) {
				keyCodeHandled = true;
			}
			else {
				keyCodeHandled = super.onKeyDown(keyCode, event);
			}
		}
		return keyCodeHandled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = activityManager.getCurrentActivity().onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When resume-with-media-button is on, the receiver registered in onResume stays
		// registered while the activity is paused.
		if (!settings.resumeWithMediaButton) {
			application.mediaButtonReceiver.unregisterButtonReceiver();
		}
		this.lifecycleHelper.cancelTimer();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clears the menu and lets the current child fill it again, once per opened view.
		if (!prepareMenuDone) {
			prepareMenuDone = true;
			menu.clear();
			activityManager.getCurrentActivity().onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (settings.resumeWithMediaButton) {
			application.mediaButtonReceiver.registerButtonReceiver();
		}
		lifecycleHelper.showControls();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is cast to ServiceBinder, so only MainService's binder is expected here.
		this.mainService = ((ServiceBinder) service).getService();
		this.lifecycleHelper.setService(this.mainService);
		// If adding the listener fails, the error is logged and the components are still attached.
		try {
			this.mainService.addListener(this.serviceListener);
		}
		catch (Exception e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		}
		Iterator itr = this.serviceCallbacks.iterator();
		while (itr.hasNext()) {
			ServiceComponent serviceCallback = (ServiceComponent) itr.next();
			serviceCallback.attach(this.mainService);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// On disconnect, each component gets start() rather than attach, and the listener is
		// removed before the service reference is dropped.
		Iterator it = this.serviceCallbacks.iterator();
		while (it.hasNext()) {
			ServiceComponent serviceCallback = (ServiceComponent) it.next();
			serviceCallback.start();
		}
		this.mainService.removeListener(this.serviceListener);
		this.mainService = null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		readSettings(key);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent sIntent = new Intent(this, MainService.class);
		// BIND_AUTO_CREATE creates MainService if it is not running. If the bind fails, a toast is
		// shown and mainService stays null.
		if (!(bindService(sIntent, this, BIND_AUTO_CREATE))) {
			AppUtils.showLongToast((Context) this, R.string.couldnotstartdownload);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds only after a connection has arrived, since mainService is set only in
		// onServiceConnected.
		if (mainService != null) {
			unbindService(this);
		}
	}

}
