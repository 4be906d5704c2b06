/*
 * Fills a context menu for the feed-add screen with six backup, import and export entries, all in
 * group 0 with order 0.
 */
package com.welnorex.android.acast.activities;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;

import com.welnorex.android.acast.R;

final class FeedAddBackupMenuListener implements OnCreateContextMenuListener
{
	private FeedAdd feedAdd;

	FeedAddBackupMenuListener(final FeedAdd a)
	{
		feedAdd = a;
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo)
    {
		// Item ids 1 to 6 are what the selection handler has to match. Id 2 is added before id 1,
		// and with equal order values the menu keeps the add order, so the store entry shows
		// first.
		menu.add(0, 2, 0, R.string.storebackup);
        menu.add(0, 1, 0, R.string.restorebackup);
        menu.add(0, 3, 0, R.string.googlereaderimport);
        menu.add(0, 4, 0, R.string.googlereaderexport);
        menu.add(0, 5, 0, R.string.importlocalopml);
        menu.add(0, 6, 0, R.string.exportlocalopml);
    }
}
