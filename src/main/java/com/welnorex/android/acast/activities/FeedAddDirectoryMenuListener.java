/*
 * Builds the directory context menu for the feed-add screen with six entries in group 0 with order
 * 0.
 */
package com.welnorex.android.acast.activities;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;

import com.welnorex.android.acast.R;

final class FeedAddDirectoryMenuListener implements OnCreateContextMenuListener
{
	private FeedAdd feedAdd;

	FeedAddDirectoryMenuListener(final FeedAdd a)
	{
		feedAdd = a;
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo)
    {
        // The ids do not follow display order: 16, 18, 19, 20 and 22 come first, and 17 comes
        // last. With equal order values, entries show in add order, so moving a line moves the
        // entry without changing its id.
        menu.add(0, 16, 0, R.string.podcasts);
        menu.add(0, 18, 0, R.string.podgrove);
        menu.add(0, 19, 0, R.string.digitalpodcast);
        menu.add(0, 20, 0, R.string.podcastsearchservice);
        menu.add(0, 22, 0, R.string.twitter);
        menu.add(0, 17, 0, R.string.mediaandnews);
    }
}
