/*
 * Pauses row-info loading in the feed list during a fling, and fills in the info for every visible
 * row once scrolling is idle or touch-driven. It shares the helper's loadingDisabled flag with the
 * parent FeedsList: a fling sets the flag and the other two states clear it. For each visible
 * child it looks up the Feed at the first visible position plus the child index. It then writes
 * cached counts straight into the row holder, or asks the helper to load them asynchronously.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.widget.AbsListView;

import com.welnorex.feed.model.Feed;
import com.welnorex.android.acast.feedlist.FeedRowAdapter;
import com.welnorex.android.acast.feedlist.FeedRowHolder;

final class FeedsListScrollListener implements AbsListView.OnScrollListener {
	private FeedsList feedsList;
	
	FeedsListScrollListener(FeedsList parentFeedList) {
		feedsList = parentFeedList;
	}
	
	/**
	 * Nothing is done on each scroll frame; all the work happens when the scroll state changes.
	 */
	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
   	}
	
	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			this.feedsList.helper.loadingDisabled = false;
			
			// first visible item
			int firstPos = view.getFirstVisiblePosition();
			
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				// visible view
				View v = view.getChildAt(i);
				
				if (v == null) {
					continue;
				}
				
				// the model entry for this view
				int pos = firstPos + i;						
				// getItem shifts positions above 0 down by one, so firstPos 3 and child 2 give
				// position 5 and items index 4. A failed lookup gives null, and that row is
				// skipped.
				Feed row = this.feedsList.adapter.getItem(pos);
				
				if (row == null) {
					continue;
				}
				
				// get associated view 
				FeedRowHolder holder = (FeedRowHolder) v.getTag();
				if (row.counts == null) {	
					// load info async					
					this.feedsList.helper.loadInfoAsync(row, holder);
				} else {
					// directly set text 
					FeedRowAdapter.setInfoText(row.counts, holder);
				}
			}
			break;
			
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			this.feedsList.helper.loadingDisabled = true;
			break;
		default:
			break;
		}
	}
}
