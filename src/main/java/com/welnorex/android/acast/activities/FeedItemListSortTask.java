package com.welnorex.android.acast.activities;

import java.util.ArrayList;
import java.util.List;

final class FeedItemListSortTask implements Runnable {

    private FeedItemList list;

    FeedItemListSortTask(FeedItemList feedItemList) {
        this.list = feedItemList;
    }

    @Override
    public final void run() {
        // Key/value pairs of the sort settings
        List pairs = new ArrayList();
        // Stored as strings: sort order 3, descending, gives the values "3" and "true".
        pairs.add("FEEDITEMLISTSORT");
        pairs.add(this.list.listOptions.itemSortOrder + "");
        pairs.add("FEEDITEMLISTASCENDING");
        pairs.add(this.list.listOptions.descending + "");
        this.list.itemStore.setSettings(pairs);
    }
}
