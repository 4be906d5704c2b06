package com.welnorex.android.acast.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.welnorex.podcast.HttpUtils;

public final class WifiUtils {
    /**
     * Checks to see whether or not the wifi connection if active or not
     *
     * @param context The activity context
     * @return Whether or not the wifi is active
     */
    public static boolean isWifiConnected(Context context) {
        // Returns whether the wifi network reports itself connected right now; it does not wait.
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isWifiActive(conManager);
    }

    private static boolean isWifiActive(ConnectivityManager conManager) {
        NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    /**
     * Blocks thread until wifi connection is active or if timeout occurs after 20 seconds
     * <p/>
     * A wifi lock is held while waiting
     */
    public static boolean waitForWifi(String logTag, Context context) {
        boolean connected;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The lock is held for the whole wait and released before return on both outcomes.
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(logTag);
        wifiLock.acquire();
        long start = System.currentTimeMillis();
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        connected = isWifiActive(conManager);

        if (!connected) {
            // Polls once a second. The limit is checked after each sleep, so the wait can run
            // slightly past 20 seconds. Already being connected returns without sleeping.
            do {
                HttpUtils.sleepQuietly(1000L);
                connected = isWifiActive(conManager);
            } while (!connected && System.currentTimeMillis() - start < 20000);
        }
        wifiLock.release();
        return connected;
    }
}
