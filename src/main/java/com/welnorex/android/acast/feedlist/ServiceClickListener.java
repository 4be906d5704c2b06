/*
 * Turns a tap on its view into a next-track request to the main service, using the startup
 * activity as the context; the boolean argument is always false here.
 */
package com.welnorex.android.acast.feedlist;

import android.view.View;

import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.services.main.MainService;

final class ServiceClickListener implements View.OnClickListener {
    private PlayerController owner;
    private StartupActivity activity;

    ServiceClickListener(PlayerController owner, StartupActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

	@Override
    public final void onClick(final View v) {
        MainService.nextTrack(activity, false);
	}
}
