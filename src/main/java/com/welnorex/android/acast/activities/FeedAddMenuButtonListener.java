/*
 * Click handler that opens the feed-add screen's context menu for the image button given at
 * construction.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

final class FeedAddMenuButtonListener implements OnClickListener
{
	private FeedAdd feedAdd;
	private ImageButton button;

	FeedAddMenuButtonListener(final FeedAdd a, final ImageButton b)
	{
		feedAdd = a;
		button = b;
	}

	@Override
	public final void onClick(final View v)
    {
        // The stored button is passed, not the clicked view, so the menu registered for that
        // button is the one shown.
        feedAdd.openContextMenu(button);
    }
}
