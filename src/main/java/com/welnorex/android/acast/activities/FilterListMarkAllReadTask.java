/*
 * Runnable that asks to mark every item in a FilterList's adapter completed. It reads the store
 * and items when run.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.AcastUtils;

final class FilterListMarkAllReadTask implements Runnable {

	private FilterList filterList;

	FilterListMarkAllReadTask(FilterList filterList) {
		this.filterList = filterList;
	}

	@Override
	public final void run() {
		AcastUtils.confirmMarkCompleted(this.filterList, this.filterList.store, this.filterList.adapter.items, this.filterList);
	}

}
