/*
 * Runs a Twitter Atom search for query and replaces the owning activity's search list with the
 * results; it is meant to run off the UI thread. Each Episode becomes a FeedEntry holding the
 * tweet text first, the source (or the author when there is no source) second, and the link after
 * it passes through TwitterUrlResolver. showResult then receives null on success or the exception
 * message on failure, and the progress dialog is dismissed either way.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.TwitterUrlResolver;
import com.welnorex.android.acast.common.feed.FeedParser;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TwitterSearchTask implements Runnable {

	private FeedAddTasks owner;
	private String query;

	TwitterSearchTask (FeedAddTasks owner, String query) {
		this.owner = owner;
		this.query = query;
	}
	
	@Override
	public final void run() {
		String message; 
		try {
			// The query is URL-encoded as UTF-8, so "a b" is appended as "a+b".
			String twittertUrl = HttpUtils.serviceUrl("http://search.twitter.com/search.atom?show_user=false&q=") + URLEncoder.encode(this.query, "UTF-8");

			ACastApplication application = AcastUtils.getAcastApplication(this.owner.activity);
			FeedParser feedParser = new FeedParser(application.storage);
			feedParser.parseUrl(twittertUrl, null, null);
			List items = (List) feedParser.buildFeed(100, 0, twittertUrl, false, null).second;

			// A new list is assigned only after parsing succeeds, so on failure the previous
			// results stay in place.
			this.owner.activity.searches = new ArrayList();
			Episode item;
			FeedEntry fp;
			for (Iterator e = items.iterator(); e.hasNext();) {
				item = (Episode) e.next();
				fp = new FeedEntry(item.description, item.source != null ? item.source : item.author, TwitterUrlResolver.resolveTwitterUrl(item.link));
				fp.imageUrl = item.thumbnailUrl;
				this.owner.activity.searches.add(fp);
			}
			message = null;
			Logger.debug(FeedAdd.TAG, "Twitter; " + this.owner.activity.searches.size() + " results");
		}
		catch (Exception e) {
			message = e.getMessage();
			Logger.errorWithThrowable(FeedAdd.TAG, e.getMessage(), e);
		}
		this.owner.showResult(message);
		this.owner.activity.dismissProgressDialog();
	}

}
