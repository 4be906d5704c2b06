/*
 * Loads a saved filter preset when its memory button is clicked. The text stored under key is
 * parsed into a FilterState, which becomes the list's filter before a refresh is scheduled. Each
 * button gets its own listener with its own key, so the presets stay separate.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;

final class FilterLoadClickListener implements View.OnClickListener {
    private FilterList parent;
    private String key;

    FilterLoadClickListener(FilterList parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        final String values = parent.store.getSettingOrNull(key);
        // With no stored settings under the key, the user gets a hint and no button is marked.
        if (values == null) {
            AppUtils.showLongToast(parent, R.string.longpressbuttontostorecurrentfiltersettings);
            parent.checkButtons(null);
        } else {
            final FilterState state = FilterList.parseFilterState(values);
            // A value that fails to load leaves the current filter and buttons unchanged.
            if (state != null) {
                // Buttons change only once parsing has given a state, and then this key's button
                // is the one marked.
                parent.checkButtons(key);
                parent.filterState = state;
                // The filter state is set before the refresh is scheduled, so the refresh uses it.
                parent.taskRunner.awaitReady();
                parent.scheduleRefresh();
            }
        }
    }
}
