/*
 * On any click, opens the FeedAdd context menu registered for the stored ImageButton, whichever
 * view was actually clicked.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.widget.ImageButton;

final class ContextMenuOpener implements View.OnClickListener {
    private FeedAdd parent;
    private ImageButton button;

    ContextMenuOpener(FeedAdd parent, ImageButton button) {
        this.parent = parent;
        this.button = button;
    }

    @Override
    public void onClick(final View v) {
        parent.openContextMenu(button);
    }
}
