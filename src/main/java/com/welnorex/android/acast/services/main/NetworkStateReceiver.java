package com.welnorex.android.acast.services.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnorex.android.acast.common.WifiUtils;

/**
 * Receiver used to detect when device connects and disconnects to
 * network.
 */
final class NetworkStateReceiver extends BroadcastReceiver
{
	private MainService	service;

	/** Constructor
	 * 
	 * @param svc Parent service.
	 */
	NetworkStateReceiver(MainService svc)
	{
		this.service = svc;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String msg = "onReceive: " + intent.getAction();

		// Is wifi connected
		service.wifiConnected = WifiUtils.isWifiConnected(this.service);

		// wifiConnected is updated before onWifiStateChange, so the handler sees the fresh state.
		service.onWifiStateChange(service.wifiConnected);

		// Disabled?
		if (!service.state.enabled)
		{
			// When wifi handling is off, the receiver unregisters itself after reporting this last
			// change.
			service.unregisterConnectivityReceiver();
		}
	}
}
