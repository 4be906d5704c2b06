/*
 * On a long press, opens an input dialog prefilled with the button's current text and hands the
 * entry to a FilterTitleListener built around this listener. The parent, button and two id strings
 * are package-visible fields that the FilterTitleListener can read.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.widget.Button;

import com.welnorex.android.acast.common.AppUtils;

/**
 * Listener when "must" be pressed long to store current playlist
 * 
 */
final class StorePlaylistLongClickListener implements View.OnLongClickListener {
    final FeedItemPlayList parent;
    final Button button;
    final String titleId;
    final String counterId;

    StorePlaylistLongClickListener(final FeedItemPlayList parent, final Button button, final String titleId, final String counterId) {
        this.parent = parent;
        this.button = button;
        this.titleId = titleId;
        this.counterId = counterId;
    }

    @Override
    public boolean onLongClick(View v) {
        AppUtils.showInputDialog(parent, button.getText().toString(), new FilterTitleListener(this));
        // Returning true consumes the long press, so no ordinary click fires when the finger
        // lifts.
        return true;
    }
}
