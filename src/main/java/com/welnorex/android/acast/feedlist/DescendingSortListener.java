package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Applies the index held in the shared AtomicInteger in descending order, resets the updater, then
 * saves the sort settings.
 */
final class DescendingSortListener implements DialogInterface.OnClickListener {
	private FeedListController adapter;
	private AtomicInteger selectedIndex;

	DescendingSortListener(FeedListController adapter, AtomicInteger selectedIndex) {
		this.adapter = adapter;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		adapter.sortOptions.sortKey = selectedIndex.get();
		adapter.sortOptions.ascending = false;
		adapter.updater.awaitReady();
		adapter.saveSortSettings();
	}
}
