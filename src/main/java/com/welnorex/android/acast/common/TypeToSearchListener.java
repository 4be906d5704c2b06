/*
 * Type-to-search for an episode list: when a key is released, it moves the list selection to the
 * next episode whose uppercased title starts with the key's display label. It scans from just
 * after the current selection to the end, then wraps around from the start. List positions and
 * item indexes differ by the adapter's headerOffset.
 */
package com.welnorex.android.acast.common;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welnorex.android.acast.list.ItemListAdapter;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;

final class TypeToSearchListener implements View.OnKeyListener {
	
    private ItemListAdapter adapter;
    private ListView listView;
    
    TypeToSearchListener(ItemListAdapter adapter, ListView listView) {
        this.adapter = adapter;
        this.listView = listView;
    }
    
	@Override
	public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        try {
            // Only key-up events are handled. Key-down events and other actions fall through to
            // return false.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                Episode item;
                int size = (adapter.items != null) ? adapter.items.size() : 0;
                // The search starts just after the current selection, whose item index is its list
                // position less headerOffset. With nothing selected (-1), it starts at 0. For
                // example, with item 3 selected in 10 items, it scans 4..9 and then 0..3.
                int currentIndex = listView.getSelectedItemPosition() - adapter.headerOffset + 1;
                // A start past the end wraps to 0. For example, with 10 items and item 9 selected,
                // the start is 10, so the first loop scans 0..9 and the second scans nothing.
                if (currentIndex < 0 || currentIndex >= size) {
                    currentIndex = 0;
                }
                for(int i = currentIndex; i < size; ++i) {
                    item = (Episode) adapter.items.get(i);
                    if (item != null && !HttpUtils.isNullOrEmpty(item.title)) {
                        // Null items and empty titles are skipped. A match still returns false, so
                        // the key event is not consumed.
                        if (item.title.toUpperCase().charAt(0) == keyEvent.getDisplayLabel()) {
                            listView.setSelection(i + adapter.headerOffset);
                            return false;
                        }
                    }
                }
                // The wrap-around part covers indexes before the start, so the selected item
                // itself is checked last.
                for(int i = 0; i < currentIndex; ++i) {
                    item = (Episode) adapter.items.get(i);
                    if (item != null && !HttpUtils.isNullOrEmpty(item.title)) {
                        if (item.title.toUpperCase().charAt(0) == keyEvent.getDisplayLabel()) {
                            listView.setSelection(i + adapter.headerOffset);
                            return false;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger.errorWithThrowable(AcastUtils.TAG, t.getMessage(), t);
        }
        return false;
    }
}
