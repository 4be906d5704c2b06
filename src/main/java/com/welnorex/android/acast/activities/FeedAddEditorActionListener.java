/*
 * Handles an editor action on the feed-add search field by closing its suggestion drop-down.
 */
package com.welnorex.android.acast.activities;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

final class FeedAddEditorActionListener implements OnEditorActionListener
{
	private FeedAdd feedAdd;

	FeedAddEditorActionListener(final FeedAdd a)
	{
		feedAdd = a;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
    {
    	feedAdd.searchInput.dismissDropDown();
    	// Returning true marks the action as consumed, so the default handling for that editor
    	// action does not run.
    	return true;
    }
}
