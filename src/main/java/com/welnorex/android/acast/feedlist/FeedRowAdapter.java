/*
 * Builds the list row for each feed by filling a cached holder from the feed, and shows the feed's
 * item counts once they are known. Counts that are not loaded yet are fetched off the UI thread: a
 * LoadExtensionTask is posted to the updater, which stores the counts on the feed and then posts
 * back to the UI thread. While loadingDisabled is set, no new fetches start, so rows without
 * counts keep the plain background.
 */
package com.welnorex.android.acast.feedlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.FeedsList;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.feed.model.ItemCounts;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.util.Pair;

public final class FeedRowAdapter extends FeedListController {

	private LayoutInflater inflater;

	public FeedRowAdapter(Activity parent, String logTag) {
		super(parent, logTag);
		inflater = parent.getLayoutInflater();
	}

	/**
	 * Writes the five counts one per line, in a fixed order. For example, new 3, downloaded 1,
	 * completed 0, bookmarked 2 and total 10 give 3, 1, 0, 2 and 10 on separate lines. A null
	 * count set or holder is ignored.
	 */
	public static void setInfoText(ItemCounts counts, FeedRowHolder holder) {
		if (counts != null && holder != null)
			holder.attribs.setText(
				counts.newItems + "\n" +
				counts.downloaded + "\n" +
				counts.completed + "\n" +
				counts.bookmarked + "\n" +
				counts.total
			);
	}

	public final View getView(Feed item, View convertView) {

		FeedRowHolder holder = null;
		View row = null;
		
		// A recycled view keeps its holder in the tag, so the findViewById lookups run only once
		// per row.
		if (convertView == null) {
		    // inflate new view and setup the holder
			row = inflater.inflate(R.layout.feed_row, null);
			holder = new FeedRowHolder();
			holder.row = (RelativeLayout)row.findViewById(R.id.feed_row);
			holder.icon = (ImageView)row.findViewById(R.id.feedicon);
			holder.title = (TextView)row.findViewById(R.id.title);
			holder.author = (TextView)row.findViewById(R.id.author);
			holder.lastDate = (TextView)row.findViewById(R.id.lastdate);
			holder.lastTitle = (TextView)row.findViewById(R.id.lasttitle);
			holder.attribs = (TextView)row.findViewById(R.id.attribs);
			row.setTag(holder);
		}
		else {
			// reuse view
			row = convertView;
			holder = (FeedRowHolder)row.getTag();
		}
		// Recorded on every call so the holder names the feed it currently shows, because a
		// recycled row changes feeds.
		holder.feed = item;
		
		// Falls back to building the icon from the feed when the cache could not fill the view
		// itself.
		if (!IconCache.INSTANCE.setIconView(item.id, FeedUtils.getChannelTitle(item), holder.icon)) {
			Pair bitmapInfo = IconCache.INSTANCE.getItemIcon(item, holder.icon.getResources());
			AcastUtils.setImageFromHolder(holder.icon, bitmapInfo);
		}

		holder.title.setText(item.getTitle());
		holder.author.setText(item.author != null ? item.author : "");
		holder.lastDate.setText(HttpUtils.formatRelativeTime(item.pubDate));
		holder.lastTitle.setText(item.lastTitle);

		if (item.highlighted)
			holder.icon.setBackgroundResource(R.drawable.borderimage_yellow); 
		else
			holder.icon.setBackgroundResource(R.drawable.borderimage_grey);

		// The background is 1 while loading. With counts, it is 2 when there are no new items and
		// 0 otherwise. Without counts, it is 0 and a fetch is queued.
		if (item.loading)
			setRowBackground(row, 1);
		else if (item.counts != null) {
			setInfoText(item.counts, holder);
			setRowBackground(row, (item.counts.newItems == 0) ? 2 : 0);
		}
		else {
			setRowBackground(row, 0);
			if (!loadingDisabled)
				loadInfoAsync(item, holder);
		}

		return row;
	}

	public final void addFeedHeader(ListView list, SelectionListener selection) {
		View header = super.createHeaderView(selection);
		// The header is always built but is only attached in FeedsList, as a non-selectable row
		// with no data.
		if (context instanceof FeedsList)
			list.addHeaderView(header, null, false);
	}

	public boolean loadingDisabled;

	public final void loadInfoAsync(final Feed feed, final FeedRowHolder holder) {
		updater.post(new LoadExtensionTask(this, feed, holder));
	}
}
