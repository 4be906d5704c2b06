/*
 * Lets a FilterList action run later as a Runnable. The list is passed as both the context and the
 * final argument, and its store is read at run time.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

/**
 * Shows the confirmation to delete the files of all the filter list's items (confirmDeleteFiles).
 */
final class FilterListDeleteAllTask implements Runnable {

    private FilterList filterList;

    FilterListDeleteAllTask(FilterList filterList) {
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
