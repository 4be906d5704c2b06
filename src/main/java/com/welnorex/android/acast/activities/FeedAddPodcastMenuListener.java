package com.welnorex.android.acast.activities;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;

import com.welnorex.android.acast.R;

final class FeedAddPodcastMenuListener implements OnCreateContextMenuListener
{
	private FeedAdd feedAdd;

	FeedAddPodcastMenuListener(final FeedAdd a)
	{
		feedAdd = a;
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo)
    {
        // The second argument is the id returned by getItemId when the item is chosen. Order 0
        // keeps the items in the order added.
        menu.add(0, 34, 0, R.string.addpodcastfeed);
        menu.add(0, 35, 0, R.string.addgooglereaderfeed);
        menu.add(0, 39, 0, R.string.adddirectory);
        menu.add(0, 40, 0, R.string.addhuffduffersearch);
        menu.add(0, 38, 0, R.string.importopml);
        menu.add(0, 36, 0, R.string.monitorwebpage);
    }
}
