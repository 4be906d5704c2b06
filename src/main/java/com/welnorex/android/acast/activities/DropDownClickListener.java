/*
 * On any click, shows the drop-down list of the FeedAdd search input, so suggestions appear
 * without typing.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

final class DropDownClickListener implements View.OnClickListener {
    private FeedAdd parent;

    DropDownClickListener(FeedAdd feedAdd) {
        this.parent = feedAdd;
    }

    @Override
    public void onClick(View v) {
        parent.searchInput.showDropDown();
    }
}
