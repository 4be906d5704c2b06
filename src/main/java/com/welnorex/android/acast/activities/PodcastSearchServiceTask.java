/*
 * Runs a podcast search for text, stores the results as the activity's searches, then reports the
 * count through showResult and closes the progress dialog.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.PodcastSearch;

final class PodcastSearchServiceTask implements Runnable {

	private FeedAddTasks owner;
	private String text;

	PodcastSearchServiceTask (FeedAddTasks owner, String text) {
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public final void run() {

		// The returned list must be non-null, because size() is read next.
		this.owner.activity.searches = PodcastSearch.searchPodcasts(text);
		// For example, 5 results join the found text, 5 and the results text, in that order.
		String message = HttpUtils.concat(new Object[] {
				owner.activity.getString(R.string.found),
				Integer.valueOf(this.owner.activity.searches.size()),
				owner.activity.getString(R.string.results) });
		Logger.debug(FeedAdd.TAG, message);
		this.owner.showResult(message);
		this.owner.activity.dismissProgressDialog();
	}

}
