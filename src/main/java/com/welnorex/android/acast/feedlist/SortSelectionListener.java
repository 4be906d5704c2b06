/*
 * Records each tapped choice in the shared AtomicInteger. Nothing is applied until
 * AscendingSortListener or DescendingSortListener reads it.
 */
package com.welnorex.android.acast.feedlist;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class SortSelectionListener implements DialogInterface.OnClickListener {
	private FeedListController adapter;
	private AtomicInteger selectedIndex;

	SortSelectionListener(FeedListController adapter, AtomicInteger selectedIndex) {
		this.adapter = adapter;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		selectedIndex.set(which);
	}
}
