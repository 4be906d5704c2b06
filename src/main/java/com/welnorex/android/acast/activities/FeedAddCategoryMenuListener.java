/*
 * Builds the category context menu for the feed-add screen: eleven entries with consecutive item
 * ids 61 through 71, all in group 0 with order 0.
 */
package com.welnorex.android.acast.activities;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;

import com.welnorex.android.acast.R;

final class FeedAddCategoryMenuListener implements OnCreateContextMenuListener
{
	private FeedAdd feedAdd;

	FeedAddCategoryMenuListener(final FeedAdd a)
	{
		feedAdd = a;
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo)
    {
		// The ids are contiguous and follow display order: 61 is the first entry and 71 the
		// eleventh. A selection handler must use these ids, so reordering lines changes what is
		// shown but not what each id means.
		menu.add(0, 61, 0, R.string.cat_cars);
        menu.add(0, 62, 0, R.string.cat_comedy);
        menu.add(0, 63, 0, R.string.cat_entertainment);
        menu.add(0, 64, 0, R.string.cat_finance);
        menu.add(0, 65, 0, R.string.cat_gaming);
        menu.add(0, 66, 0, R.string.cat_music);
        menu.add(0, 67, 0, R.string.cat_news);
        menu.add(0, 68, 0, R.string.cat_relationships);
        menu.add(0, 69, 0, R.string.cat_science);
        menu.add(0, 70, 0, R.string.cat_sports);
        menu.add(0, 71, 0, R.string.cat_technology);
    }
}
