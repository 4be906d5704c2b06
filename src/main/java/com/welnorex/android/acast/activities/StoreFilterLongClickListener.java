/*
 * Long-press handler for a filter toggle. It opens an input dialog on the FilterList, prefilled
 * with the button's text, and FilterNameListener gets this listener so it can read list, button,
 * name and filterValue when the dialog returns.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.widget.ToggleButton;

import com.welnorex.android.acast.common.AppUtils;

/**
 * Long press opens a dialog whose message is the button's current text.
 */
final class StoreFilterLongClickListener implements View.OnLongClickListener {

    /**
     * Kept package-visible and final for FilterNameListener, which is handed this listener.
     */
    final FilterList     list;
    final ToggleButton   button;
    final String name;
    final String filterValue;

    StoreFilterLongClickListener(FilterList list, ToggleButton button, String name, String filterValue) {
        this.list = list;
        this.button = button;
        this.name = name;
        this.filterValue = filterValue;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.showInputDialog(this.list, button.getText().toString(), new FilterNameListener(
                this));
        // Returning true consumes the long press, so a normal click does not also fire.
        return true;
    }
}
