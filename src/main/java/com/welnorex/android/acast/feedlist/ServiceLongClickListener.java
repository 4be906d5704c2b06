/*
 * Turns a long press into a next-track request to the main service and returns true, which
 * consumes the press so no click follows it.
 */
package com.welnorex.android.acast.feedlist;

import android.view.View;

import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.services.main.MainService;

final class ServiceLongClickListener implements View.OnLongClickListener {
    private PlayerController owner;
    private StartupActivity activity;

    ServiceLongClickListener(PlayerController owner, StartupActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

	@Override
    public final boolean onLongClick(final View v) {
        MainService.nextTrack(activity, false);
        return true;
	}
}
