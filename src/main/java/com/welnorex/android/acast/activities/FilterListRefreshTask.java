package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

/**
 * Shows the mark-feeds confirmation for the filter list.
 */
final class FilterListRefreshTask implements Runnable {

    private FilterList filterList;

    FilterListRefreshTask(FilterList filterList) {
        this.filterList = filterList;
    }

    /**
     * Reads adapter.items when run, not when created.
     */
    @Override
    public final void run() {
        AcastUtils.confirmDeleteFiles(this.filterList, this.filterList.store, this.filterList.adapter.items, this.filterList);
    }
}
