/*
 * On key release, moves the category list's selection to the next feed row whose title starts with
 * the pressed key's label. The search starts at the row after the current selection, runs to the
 * end, then wraps around to the rows before it. Feeds are read through the list's adapter. Group
 * header rows are skipped, and any error is logged under the list's log tag.
 */
package com.welnorex.android.acast.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;

final class CategoryKeyJumpListener implements View.OnKeyListener {
  private CategoryList list;

  CategoryKeyJumpListener(CategoryList list) {
    this.list = list;
  }

  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    try {
      if(event.getAction() == KeyEvent.ACTION_UP) {
        ExpandableListView expandable = list.getExpandableListView();
        // search from this point
        int length = expandable.getCount();
        // With no selection, the selected position is -1, so the search starts at 0. Past the last
        // row it also wraps to 0: with length 10 and row 9 selected, next is 10 and becomes 0.
        int next = expandable.getSelectedItemPosition() + 1;
        if(next >= length) {
          next = 0;
        }
        String selected;
        long packed;
        int g;
        int c;
        for (int i = next; i < length; i++) {
          packed = expandable.getExpandableListPosition(i);
          g = ExpandableListView.getPackedPositionGroup(packed);
          c = ExpandableListView.getPackedPositionChild(packed);
          // Group header rows unpack to a child index of -1 and are not feeds.
          if(g == -1 || c == -1) {
            continue;
          }
          Feed child = list.adapter.getChild(g, c);
          if(child != null) {
            if(!HttpUtils.isNullOrEmpty(child.getTitle())) {
              selected = child.getTitle();
              // Only the title's uppercased first letter is compared with the key's label, so key
              // B matches "bbc news".
              if(selected.toUpperCase().charAt(0) == event.getDisplayLabel()) {
                expandable.setSelection(i);
                String message = "found: " + selected;
                // The method returns false even on a match, so the key event is not consumed.
                return false;
              }
            }
          }
        }
        // wrap around and search from the start
        for (int i = 0; i < next; i++) {
          // When next is 0, this loop runs zero times. Otherwise the current row is checked last.
          packed = expandable.getExpandableListPosition(i);
          g = ExpandableListView.getPackedPositionGroup(packed);
          c = ExpandableListView.getPackedPositionChild(packed);
          if(g == -1 || c == -1) {
            continue;
          }
          Feed child = list.adapter.getChild(g, c);
          if(child != null) {
            if(!HttpUtils.isNullOrEmpty(child.getTitle())) {
              selected = child.getTitle();
              if(selected.toUpperCase().charAt(0) == event.getDisplayLabel()) {
                expandable.setSelection(i);
                String message = "found: " + selected;
                return false;
              }
            }
          }
        }
      }
    } catch (Throwable t) {
      // Catching Throwable keeps a failing lookup from escaping the key handler.
      Logger.errorWithThrowable(CategoryList.logTag, t.getMessage(), t);
    }
    return false;
  }

}
