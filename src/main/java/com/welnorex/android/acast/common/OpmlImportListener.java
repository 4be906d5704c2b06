/*
 * On any button click, parses the backup OPML file from StoragePaths and adds one new Feed per
 * entry, copying its title, url and description. Each feed is added with store.addFeed(feed,
 * null).
 */
package com.welnorex.android.acast.common;

import android.content.DialogInterface;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.StoragePaths;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.FeedEntry;
import com.welnorex.feed.util.OpmlParser;

import java.util.List;

final class OpmlImportListener implements DialogInterface.OnClickListener {

	private StoragePaths source;
	private FeedStore store;

	OpmlImportListener(StoragePaths source, FeedStore store) {
		super();
		this.source = source;
		this.store = store;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        try {
            OpmlParser parser = new OpmlParser();
            parser.parse(source.getBackupOpmlFile());
            Feed feed;
            for (FeedEntry entry : (List<FeedEntry>) parser.getEntries()) {
            	feed = new Feed();
            	feed.title = entry.title;
            	feed.uri = entry.url;
            	feed.description = entry.description;
            	// Save feed
                try {
                	store.addFeed(feed, null);
                } 
                catch (Exception e) {
                    Logger.info(AcastUtils.TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(AcastUtils.TAG, e.getMessage(), e);
        }
	}
}
