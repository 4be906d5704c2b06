/*
 * Saves the controller's sort key and direction as alternating key and value strings, for example
 * FEEDLISTSORT, 4, FEEDLISTASCENDING, false.
 */
package com.welnorex.android.acast.feedlist;

import java.util.ArrayList;
import java.util.List;

final class SaveSortSettingsTask implements Runnable {
	private FeedListController adapter;

	SaveSortSettingsTask(FeedListController adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		List<String> settings = new ArrayList<String>();
		settings.add("FEEDLISTSORT");
		settings.add(adapter.sortOptions.sortKey + "");
		settings.add("FEEDLISTASCENDING");
		settings.add(adapter.sortOptions.ascending + "");
		adapter.database.setSettings(settings);
	}
}
