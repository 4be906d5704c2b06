/*
 * Adapter for the feeds grid: getCount, getItem and getItemId read the items list, and getView
 * fills a feed_cell with the icon, title, border and row background of one Feed. getItem and
 * getItemId log a failed lookup and return null or -1 instead of throwing, while getView indexes
 * items without that guard.
 */
package com.welnorex.android.acast.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.feed.util.Pair;

import java.util.List;

final class FeedsGridAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0.
     */
    List           items;
    List           filteredItems;

    private LayoutInflater inflater;
    private FeedsGrid      grid;

    public FeedsGridAdapter(FeedsGrid grid) {
        this.grid = grid;
        this.inflater = grid.getLayoutInflater();
    }

    @Override
    public final Feed getItem(int position) {
        Feed item = null;
        try {
            // A position out of range or a null list is logged, and null is returned.
            item = (Feed) items.get(position);
        } catch (Exception e) {
            Logger.warn(FeedsGrid.TAG, e.getMessage());
        }
        return item;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Stays -1 when the lookup or the cast fails.
        long id = -1;
        try {
            id = ((Feed) items.get(position)).id;
        } catch (Exception e) {
            Logger.warn(FeedsGrid.TAG, e.getMessage());
        }
        return id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        Feed feed = (Feed) items.get(position);
        FeedCellViewHolder viewHolder;

        // A holder is built and stored as the tag only for a fresh view; a recycled view takes its
        // holder from the tag and skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_cell, null);
            viewHolder = new FeedCellViewHolder();

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.feedicon);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FeedCellViewHolder) convertView.getTag();
        }

        String feedTitle = FeedUtils.getChannelTitle(feed);

        // When the cache cannot fill the view directly and returns false, the icon pair from
        // getItemIcon is applied instead.
        if(!IconCache.INSTANCE.setIconView(feed.id, feedTitle, viewHolder.imageView)) {
            Pair itemIcon = IconCache.INSTANCE.getItemIcon(feed, grid.getResources());
            AcastUtils.setImageFromHolder(viewHolder.imageView, itemIcon);
        }

        viewHolder.textView.setText(feed.getTitle());

        // Both branches set a border, so a recycled cell never keeps the border of the feed it
        // showed before.
        if (feed.highlighted) {
            viewHolder.imageView.setBackgroundResource(R.drawable.borderimage_yellow);
        } else {
            viewHolder.imageView.setBackgroundResource(R.drawable.borderimage_grey);
        }

        // Loading takes precedence with background 1; otherwise known counts with zero new items
        // give 2, and anything else, including null counts, gives 0. E.g. not loading with
        // newItems 0 gives 2.
        if (feed.loading) {
            grid.menuHelper.setRowBackground(convertView, 1);
        } else {
            if (feed.counts != null && feed.counts.newItems == 0) {
                grid.menuHelper.setRowBackground(convertView, 2);
            } else {
                grid.menuHelper.setRowBackground(convertView, 0);
            }
        }

        return convertView;
    }
}
