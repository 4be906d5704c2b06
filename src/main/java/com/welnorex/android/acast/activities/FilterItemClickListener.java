package com.welnorex.android.acast.activities;

import android.view.View;
import android.widget.AdapterView;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterItemClickListener implements AdapterView.OnItemClickListener {
    private FilterList parent;

    FilterItemClickListener(FilterList parent) {
        this.parent = parent;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // For the context-menu action "4" the tapped position is recorded before onItemClick runs,
        // so the menu it opens acts on this row.
        if ("4".equals(this.parent.listState.defaultAction)) {
            this.parent.pendingPosition = position;
        }
        // The parameter parent is the AdapterView, and this.parent is the FilterList.
        AcastUtils.onItemClick(this.parent, position, this.parent.listState, this.parent.service, this.parent.adapter, true, this.parent.taskRunner,
                this.parent.views.listView);
    }
}
