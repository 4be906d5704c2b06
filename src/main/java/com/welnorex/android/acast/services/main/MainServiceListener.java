package com.welnorex.android.acast.services.main;

import android.content.SharedPreferences;

/**
 * Interface implemented by MainService components.
 */
public interface MainServiceListener {

    /**
     * @param service
     *            service instance
     */
    void onServiceAttached(MainService service);

    /**
     * run on preference change.
     * 
     * @param pref
     *            shared preferences
     * @param key
     *            name of the changed preference
     */
    void onPreferenceChanged(SharedPreferences pref, String key);

    /**
     * Lifecycle callbacks take no arguments, so any state must come from the service given in
     * onServiceAttached.
     */
    void onStopRequested();

    void onWifiStateChange();

    void onChargingStateChange();

    void onDestroy();

    void onLowMemory();
}
