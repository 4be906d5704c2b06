/*
 * Supplies a context-menu creation callback that leaves the menu untouched, so a view registered
 * with it gets no items from here.
 */
package com.welnorex.android.acast.feedlist;

import android.view.ContextMenu;
import android.view.View;

final class EmptyContextMenuListener implements View.OnCreateContextMenuListener {
    private PlayerController owner;

    EmptyContextMenuListener(PlayerController owner) {
        this.owner = owner;
    }

	@Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // no-op
	}
}
