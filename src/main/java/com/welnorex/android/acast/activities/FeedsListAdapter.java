/*
 * Adapts a list of Feed objects to a list view and draws each row through the parent FeedsList's
 * helper. Other code fills the items field; while it is null the count is 0.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnorex.feed.model.Feed;
import com.welnorex.android.acast.common.Logger;

import java.util.List;

final class FeedsListAdapter extends BaseAdapter {

	private FeedsList feedsList;
	List items;
	List pendingItems;

	FeedsListAdapter(final FeedsList parentFeedList) {
		feedsList = parentFeedList;
	}

	@Override
	public final int getCount() {
		return this.items != null ? this.items.size() : 0;
	}
	
	@Override
	public final Feed getItem(final int pos) {
		// Positions above 0 are shifted down by one, so positions 0 and 1 both map to the first
		// feed. An out-of-range index, a null list or a non-Feed entry is logged and gives null.
		int realPos = pos;
		if (pos > 0) {
			realPos--;
		}
		
		Feed c = null;
		try {
			c = (Feed) this.items.get(realPos);
		} catch(Exception ex) {
			Logger.warn(FeedsList.TAG, ex.getMessage());
		}
		return c;
	}
	
	@Override
	public final long getItemId(final int pos) {
		// Uses the same one-step shift as getItem and returns -1 when the lookup fails.
		int realPos = pos;
		if (pos > 0) {
			realPos--;
		}
		
		long id = -1;
		try {
			Feed c = (Feed) items.get(realPos);
			id = c.id;
		} catch(Exception ex) {
			Logger.warn(FeedsList.TAG, ex.getMessage());
		}
		return id;
	}

	@Override
	public final View getView(final int pos, final View currentView, final ViewGroup parent) {
		// Indexes items by pos directly, without the shift used by getItem and getItemId.
		Feed row = (Feed) items.get(pos);
		
		View v = feedsList.helper.getView(row, currentView);
		return v;
	}

}
