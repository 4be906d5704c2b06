/*
 * Fills the owning activity's search results from an Atom feed chosen by feedName, and is meant to
 * run off the UI thread. It clears owner.activity.searches, fetches and parses the feed through
 * FeedParser, and turns each Episode into a FeedEntry with its thumbnail. It then reports to the
 * owner through showResult, passing null on success or a temporary-error string on failure, and
 * dismisses the progress dialog in both cases.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.feed.FeedParser;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.HttpUtils;

import java.util.Iterator;
import java.util.List;

final class AtomFeedTask implements Runnable {

	private FeedAddTasks owner; 
	private String feedName;
	
	AtomFeedTask (FeedAddTasks owner, String feedName) {
		this.owner = owner;
		this.feedName = feedName;
	}
	
	@Override
	public final void run() {
		
		// The list is cleared before the fetch. A failure therefore leaves it empty, or holding
		// only the entries added before the exception.
		this.owner.activity.searches.clear();
		try {

			ACastApplication application = AcastUtils.getAcastApplication(this.owner.activity);
			FeedParser feedParser = new FeedParser(application.storage);
			feedParser.parseUrl(HttpUtils.serviceUrl("http://feedservice.example/atom/") + feedName + ".xml", null, null);
			// buildFeed returns a pair, and its second element holds the Episode list.
			List items = (List) feedParser.buildFeed(Integer.MAX_VALUE, 0, null, false, null).second;
			
			Episode item;
			FeedEntry fp;
			for (Iterator e = items.iterator(); e.hasNext();) {
				item = (Episode) e.next();
				fp = new FeedEntry(item.title, item.description, item.link);
				fp.imageUrl = item.thumbnailUrl;
				this.owner.activity.searches.add(fp);
			}
			
			this.owner.showResult(null);
		}
		catch (Exception e) {
			this.owner.showResult(this.owner.activity.getString(R.string.temporaryerror));
			Logger.error(FeedAdd.TAG, e.getMessage());
		}
		this.owner.activity.dismissProgressDialog();
	}

}
