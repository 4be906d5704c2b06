/*
 * Stores the selected index as a string under the given key in the controller's preferences. It
 * then opens the activity class that those preferences now select, with index 2 stored as "2".
 */
package com.welnorex.android.acast.feedlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.IndexCallback;

/**
 * Stores the chosen feeds view type (list, categories, grid) and relaunches that view.
 */
final class SortChoiceListener implements IndexCallback {

	private Activity activity;
	private FeedListController adapter;
	private String prefKey;

	SortChoiceListener(FeedListController adapter, String prefKey, Activity activity) {
		this.adapter = adapter;
		this.prefKey = prefKey;
		this.activity = activity;
	}

	@Override
	public final void onIndexSelected(int selectedIndex) {
		SharedPreferences.Editor e = adapter.prefs.edit();
		e.putString(prefKey, selectedIndex + "");
		// commit runs before the lookup below so getDefaultFeedsViewClass, which is given the same
		// prefs, can read the new choice.
		e.commit();

		Class newActivity = AcastUtils.getDefaultFeedsViewClass(activity, adapter.prefs);
		Intent intent = new Intent(activity, newActivity);
		adapter.activity.navigateTo(intent);
	}
}
