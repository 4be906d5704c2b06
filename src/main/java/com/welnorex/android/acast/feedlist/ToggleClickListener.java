/*
 * Flips the owner's visible flag on each tap and passes the new value to setControlsVisible, so
 * successive taps alternate it.
 */
package com.welnorex.android.acast.feedlist;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private PlayerController owner;

    ToggleClickListener(PlayerController owner) {
        this.owner = owner;
    }

	@Override
    public final void onClick(final View v) {
        owner.visible = !owner.visible;
        owner.setControlsVisible(owner.visible);
	}
}
