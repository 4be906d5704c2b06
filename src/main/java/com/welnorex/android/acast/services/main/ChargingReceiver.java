/*
 * Records whether the device is on external power from each battery broadcast and passes that
 * state to the service. The receiver then unregisters itself once the service state is no longer
 * active.
 */
package com.welnorex.android.acast.services.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.welnorex.android.acast.common.Logger;

/** Receiver used to detect when device is charging. */
final class ChargingReceiver extends BroadcastReceiver
{
	private MainService	service;

	/** Constructor
	 * 
	 * @param svc Parent service.
	 */
	ChargingReceiver(MainService svc)
	{
		this.service = svc;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String msg = "onReceive: " + intent.getAction();
		Logger.debug(MainService.TAG, msg);

		// EXTRA_PLUGGED is 0 on battery and a nonzero plug type otherwise, and a missing extra
		// counts as not charging.
		int val = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		service.charging = val != 0;

		service.onChargingStateChange(service.charging);

		// Disabled?
		if (!service.state.active)
		{
			// The new state has already been delivered, so the broadcast that leads to
			// unregistering still takes effect.
			service.unregisterBatteryReceiver();
		}
	}
}
