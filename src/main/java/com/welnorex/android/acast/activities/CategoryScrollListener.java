/*
 * Fills in counts text only for rows on screen once scrolling is idle or touch-driven, and stops
 * loading during a fling by toggling the helper's shared flag. After each such state change it
 * walks the visible child rows. Feeds without counts are fetched asynchronously, and cached counts
 * are written straight into the row holder.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.welnorex.android.acast.feedlist.FeedRowAdapter;
import com.welnorex.android.acast.feedlist.FeedRowHolder;
import com.welnorex.feed.model.Feed;

final class CategoryScrollListener implements AbsListView.OnScrollListener {
  private CategoryList list;

  CategoryScrollListener(CategoryList list) {
    this.list = list;
  }

   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
     // nop
   }

   public final void onScrollStateChanged(AbsListView view, int scrollState) {
     ExpandableListView list1 = (ExpandableListView) view;
     switch(scrollState) {
         case SCROLL_STATE_IDLE:
         case SCROLL_STATE_TOUCH_SCROLL:
          // re-enable loading
           list.helper.loadingDisabled = false;
          // get displayed rows
          int first = list1.getFirstVisiblePosition();
          int last = list1.getLastVisiblePosition();
          long packed;
          int g;
          int c;
          for (int i = first; i <= last; i++) {
            // getChildAt indexes on-screen views only, so adapter position i is offset by the
            // first visible position: with first at 20, position 22 is child 2.
            View thisRow = list1.getChildAt(i - first);
            if (thisRow != null) {
              packed = list1.getExpandableListPosition(i);
              g = ExpandableListView.getPackedPositionGroup(packed);
              c = ExpandableListView.getPackedPositionChild(packed);
              // Group header rows are skipped; only feed rows carry counts.
              if (g == -1 || c == -1) {
                continue;
              }
              Feed child = list.adapter.getChild(g, c);
              if (child != null) {
                FeedRowHolder holder = (FeedRowHolder) thisRow.getTag();
                // Null counts means they are not loaded yet; the holder is passed so the row can
                // be updated when loading finishes.
                if (child.counts == null) {
                  list.helper.loadInfoAsync(child, holder);
                } else {
                  FeedRowAdapter.setInfoText(child.counts, holder);
                }
              }
            }
          }
           break;
      // A fling sets the flag; it stays set until the next idle or touch-scroll state clears it.
      case SCROLL_STATE_FLING:
        // disable text loading
        list.helper.loadingDisabled = true;
        break;
     }
   }

}
