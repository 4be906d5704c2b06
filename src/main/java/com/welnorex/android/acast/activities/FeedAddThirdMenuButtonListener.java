/*
 * Click handler that opens the feed-add context menu tied to a third image button, whatever view
 * was clicked.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

final class FeedAddThirdMenuButtonListener implements OnClickListener
{
	private FeedAdd feedAdd;
	private ImageButton button;

	FeedAddThirdMenuButtonListener(final FeedAdd a, final ImageButton b)
	{
		feedAdd = a;
		button = b;
	}

	@Override
	public final void onClick(final View v)
    {
        // The stored button, not the clicked view, decides which registered menu appears.
        feedAdd.openContextMenu(button);
    }
}
