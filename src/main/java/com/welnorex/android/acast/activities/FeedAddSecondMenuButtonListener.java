/*
 * Click handler that opens the feed-add context menu tied to a second image button, whatever view
 * was clicked.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

final class FeedAddSecondMenuButtonListener implements OnClickListener
{
	private FeedAdd feedAdd;
	private ImageButton button;

	FeedAddSecondMenuButtonListener(final FeedAdd a, final ImageButton b)
	{
		feedAdd = a;
		button = b;
	}

	@Override
	public final void onClick(final View v)
    {
        // The menu shown depends on the creator registered for this stored button.
        feedAdd.openContextMenu(button);
    }
}
