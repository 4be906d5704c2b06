/*
 * Turns a long press into a previous-track request to the main service and returns true, which
 * consumes the press so no click follows it.
 */
package com.welnorex.android.acast.feedlist;

import android.view.View;

import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.services.main.MainService;

final class ServiceSecondLongClickListener implements View.OnLongClickListener {
    private PlayerController owner;
    private StartupActivity activity;

    ServiceSecondLongClickListener(PlayerController owner, StartupActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

	@Override
    public final boolean onLongClick(final View v) {
        MainService.previousTrack(activity, false);
        return true;
	}
}
