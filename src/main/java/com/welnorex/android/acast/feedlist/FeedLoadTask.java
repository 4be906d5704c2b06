/*
 * Runs on the progress worker and turns a message code into a database query on the controller's
 * store. Both paths read the controller's shared sortOptions, database and context, and each
 * message first checks whether the updater has terminated. After the branch, the base
 * handleMessage runs for every code, even when nothing was loaded.
 */
package com.welnorex.android.acast.feedlist;

import android.app.Activity;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.constants.MediaConstants;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;

import java.util.List;

/**
 * Worker for feed-list messages: 0 deletes read episodes' files, 1 plays downloaded media.
 */
final class FeedLoadTask extends ProgressWorker {

	final FeedListController adapter;
	final SelectionListener selection;

	FeedLoadTask(
			FeedListController adapter,
			String alertMessage,
			Activity context,
			SelectionListener listener,
			SelectionListener selection) {
		super(alertMessage, context, listener, true);
		this.adapter = adapter;
		this.selection = selection;
	}

	@Override
	public final void handleMessage(int msg) {
		// A terminated updater skips both queries, and codes other than 0 and 1 also fall through
		// to the base call.
		if (adapter.updater.isTerminated()) {
			// updates are stopped, nothing is loaded
		}
		else if (msg == 0) {
			// delete all read: confirm deleting the files of completed, downloaded items
			String selection = FeedStore.completedAndDownloaded();
			final List<Episode> items = adapter.database.queryFeedItems(selection, null, null, null);
			// The query runs on this worker thread; the loaded items are then posted to the UI
			// thread.
			adapter.context.runOnUiThread(
				new FeedListRefreshTask(this, items));
		}
		else if (msg == 1) {
			// play from feed list
			String selection = FeedStore.downloadedSelection() + " AND ("
				+ HttpUtils.joinWrapped(MediaConstants.MEDIA_EXTENSIONS, "mp3uri like '%", "'", " OR ") + ")";
			String sort;
			// Keys 2, 3 and any unknown value fall back to ordering by feed_id alone.
			if (adapter.sortOptions.sortKey == 0)
				sort = "feed_id,pubdate";
			else if (adapter.sortOptions.sortKey == 1)
				sort = "feed_id,title";
			else if (adapter.sortOptions.sortKey == 4)
				sort = "category";
			else
				sort = "feed_id";

			// At most 300 matching episodes are loaded, in the saved sort direction.
			final List<Episode> items = adapter.database.queryFeedItems(selection, sort,
				Boolean.valueOf(adapter.sortOptions.ascending), Integer.valueOf(300));
			// Playback starts at index 0 of the sorted list and uses the saved auto-queue count
			// and player type.
			AcastUtils.playItems(adapter.context,
				adapter.service,
				0, items,
				adapter.sortOptions.autoQueueCount,
				adapter.sortOptions.playerType);
		}
		super.handleMessage(msg);
	}
}
