/*
 * Shows FeedAdd.searches as rows with an icon, title, url and description. Background workers fill
 * that list, so the row count is kept as a snapshot that changes only when notifyDataSetChanged
 * runs. Views are recycled through a SearchResultViewHolder stored in each row's tag. Icons load
 * through FeedAdd's imageLoader on the search tasks' worker.
 */
package com.welnorex.android.acast.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.FeedEntry;

final class FeedAddAdapter extends BaseAdapter {
    private FeedAdd feedAdd;
    private LayoutInflater inflater;

    public FeedAddAdapter(FeedAdd feedAdd, LayoutInflater inflater) {
        super();
        this.feedAdd = feedAdd;
        this.inflater = inflater;
    }

    @Override
    public FeedEntry getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        if (feedAdd.searches == null || position >= feedAdd.searches.size()) {
            return null;
        }
        final FeedEntry feedEntry = (FeedEntry) feedAdd.searches.get(position);
        return feedEntry;
    }

    // The workers fill searches off the UI thread; the list sees the new count only when it is told.
    private int count;

    @Override
    public void notifyDataSetChanged() {
        // Takes the count only at notify time. If workers grow searches from 10 to 13 entries,
        // getCount keeps returning 10 until the next notify.
        count = feedAdd.searches == null ? 0 : feedAdd.searches.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an entry when the list is filtered or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SearchResultViewHolder viewHolder;
        View view = convertView;
        // A fresh row is inflated and its child views are looked up once and cached in the holder.
        // A recycled row gets its holder back from the tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.feedadd_row, null);
            viewHolder = new SearchResultViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.feedicon);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.infoView = (TextView) view.findViewById(R.id.uri);
            viewHolder.extraView = (TextView) view.findViewById(R.id.description);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SearchResultViewHolder) convertView.getTag();
        }
        // The snapshot count can be larger than the list after a removal. A row past the end is
        // returned unchanged and keeps whatever the recycled view showed.
        if (feedAdd.searches != null && position < feedAdd.searches.size()) {
            final FeedEntry feedEntry = (FeedEntry) feedAdd.searches.get(position);
            if (feedEntry == null) {
                Logger.warn(FeedAdd.TAG, "getView: null pos=" + position);
                // A null slot shows the holder's loading state instead of entry data.
                SearchResultViewHolder.showLoading(viewHolder);
            } else {
                if (feedEntry.imageUrl == null) {
                    // Entries without an image URL get the built-in podcast icon, so a recycled
                    // row does not keep an icon from another entry.
                    viewHolder.iconView.setImageResource(R.drawable.podcast);
                } else {
                    feedAdd.imageLoader.load(feedEntry.imageUrl, viewHolder.iconView, feedAdd.searchActions.worker, feedAdd);
                }
                // Title, url and description are all passed through AppUtils.parseHtml before
                // display.
                viewHolder.titleView.setText(AppUtils.parseHtml(feedEntry.title));
                viewHolder.infoView.setText(AppUtils.parseHtml(feedEntry.url));
                viewHolder.extraView.setText(AppUtils.parseHtml(feedEntry.description));
            }
        }
        return view;
    }
}
