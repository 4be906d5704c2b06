/*
 * Holds app-wide state and sets it up when the process starts. onCreate loads the default
 * preferences, builds the storage paths, installs the crash handler, sizes the icon cache, opens
 * the feed database and sets the unlocked flag from a signature check. It also registers itself,
 * so changes to the service host or storage root take effect at once. initialize runs one-time
 * startup work from an activity; until the EULA is accepted it shows the wizard and EULA dialogs
 * and leaves initialized for EulaAcceptListener to set. onTerminate removes the registration,
 * cancels notifications and closes the database.
 */
package com.welnorex.android.acast.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.welnorex.podcast.HttpUtils;
import com.welnorex.android.acast.R;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.ChangelogDialog;
import com.welnorex.android.acast.feedlist.EulaDialog;
import com.welnorex.android.acast.feedlist.SettingsWizard;
import com.welnorex.android.acast.feedlist.StoragePaths;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.CrashHandler;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.receivers.MediaButtonReceiver;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class ACastApplication extends Application
 implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    private static final String TAG = ACastApplication.class.getSimpleName();

    /**
     * True when this package's signature matches the key package checked in onCreate; a true value
     * also turns logging off.
     */
    public boolean unlocked;
    public StoragePaths storage;
    public MediaButtonReceiver mediaButtonReceiver;
    public SharedPreferences prefs;
    public FeedStore database;
    public Intent currentIntent;
	public static String versionName = "Unknown";
	/**
	 * Most recent first, holding at most one Intent per activity short class name; see
	 * addRecentIntent.
	 */
	public LinkedList recentIntents = new LinkedList();
	
	/**
	 * Package-private so EulaAcceptListener can set it; while it is false, initialize runs its
	 * startup steps again.
	 */
	boolean initialized;
	public boolean ready;
	
	/**
	 * Synchronized, so two activities cannot run the steps at the same time. Until initialized is
	 * true, each call repeats every step below.
	 */
	public final synchronized void initialize(Activity activity) {
		if (!this.initialized) {
			Logger.info(TAG, "initialize");
			
			AcastUtils.scheduleUpdates(this, prefs, database);
			// The result of the changelog check, which may show the changelog, is passed straight
			// into upgradeSettings.
			AcastUtils.upgradeSettings(ChangelogDialog.showChangelogIfNeeded(activity, false),
			this, prefs, storage, database);
			// On the first run both the settings wizard and the EULA are shown, and initialized
			// becomes true only through EulaAcceptListener.onAccepted.
			if (!prefs.getBoolean("EULAACCEPTED", false)) {
			    SettingsWizard.show(activity, new SettingsWizardCallback(this, activity));
			    EulaDialog.showEula(activity, prefs, new EulaAcceptListener(this));
			} else {
	            initialized = true;
			}
		}
	}
	
	/**
	 * Removes every stored Intent whose component has the same short class name, then puts the new
	 * one at the head. For example, [B, A] plus a new A gives [A, B]. Each intent must name a
	 * component, because getShortClassName is called on it.
	 */
	public final void addRecentIntent(Intent intent) {
		String shortClassName = intent.getComponent().getShortClassName();
		Iterator iter = this.recentIntents.iterator();
		while (iter.hasNext()) {
			Intent i = (Intent) iter.next();
			
			if (shortClassName.equals(i.getComponent().getShortClassName())) {
				// Removing through the iterator avoids a ConcurrentModificationException inside
				// the loop.
				iter.remove();
			}
		}
		
		this.recentIntents.addFirst(intent);
	}

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	Logger.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        Logger.debug(TAG, "onCreate");
        
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Storage root from preferences; it is null when unset and is passed to StoragePaths
        // unchanged.
        String path = this.prefs.getString(getString(R.string.STORAGE_key), null);
        this.storage = new StoragePaths(path);
        
        // Paired with the unregister call in onTerminate.
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        HttpUtils.serviceBase = prefs.getString(getString(R.string.SERVICEHOST_key), null);
        
        // Installed after storage is built, because the error log file path comes from it.
        CrashHandler.install(this.storage.getErrorLogFile());
        
        // The cache size is stored as a string and is read as "0" when missing; only a positive
        // result changes the IconCache capacity.
        int cacheSize = HttpUtils.parseIntOrDefault(prefs.getString(getString(R.string.BITMAPCACHESIZE_key), "0"), 0);
		if (cacheSize > 0) {
			IconCache.INSTANCE.setCapacity(cacheSize);
		}
        
        database = new FeedStore(TAG);
        database.openDatabase(this);
        
        mediaButtonReceiver = new MediaButtonReceiver(this);
        
        versionName = AppUtils.getVersionName(this);
        
        String packageName = getPackageName();
        // SIGNATURE_MATCH requires both packages to be installed and signed with the same
        // certificate. Any other result, including a missing key package, leaves unlocked false.
        unlocked = 
        		getPackageManager().checkSignatures(
        				packageName, "com.example.android.acastkey") 
        		== PackageManager.SIGNATURE_MATCH;
        
        // Logging is on only when the build is not unlocked.
        Logger.enabled = !unlocked;
        
        String msg = "unlocked=" + unlocked;
    }

    @Override
    public void onLowMemory() {
        Logger.debug(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onSharedPreferenceChanged(
      final SharedPreferences sharedPreferences, final String key) {
  		if (getString(R.string.SERVICEHOST_key).equals(key)) {
  			// Copied into the static HttpUtils.serviceBase, so that field tracks the current
  			// preference value.
  			HttpUtils.serviceBase = sharedPreferences.getString(key, null);
  		}
  		if (getString(R.string.STORAGE_key).equals(key)) {
  			String newPath = sharedPreferences.getString(key, null);
  			Logger.info(TAG, "onSharedPreferenceChanged: " + key + "=" + newPath);
  			// The mkdirs result is ignored; the exists check decides whether to warn. The storage
  			// root is switched even when the directory could not be created.
  			new File(newPath).mkdirs();
  			if (!new File(newPath).exists()) {
  			    AppUtils.showLongToastText(this,
  	  			    "Could not create directory: " + newPath);
  			} 
  			
  	        this.storage.setRoot(newPath);
  		}
    }

    @Override
    public void onTerminate() {
        Logger.debug(TAG, "onTerminate");
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        // Cancels the notifications that use these resource ids as their notification ids.
        NotificationManager nm = (NotificationManager) 
            getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(R.id.scheduleicon);
        nm.cancel(R.id.wifionlydesc);
        nm.cancel(R.id.scheduledesc);
        nm.cancel(R.id.scheduletitle);
        // The database opened in onCreate is closed last, just before the framework call.
        this.database.closeDatabase();
        super.onTerminate();
    }
}
