/*
 * Turns query into search results with SearchResultParser and stores them as the activity's
 * searches. It then reports the count through showResult and closes the progress dialog.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.util.SearchResultParser;

/**
 * Parses the query locally rather than fetching anything, then reports the count.
 */
final class PodgroveSearchTask implements Runnable {

    /**
     * Text handed unchanged to SearchResultParser.parse.
     */
    private String      query;

    /**
     * Gives access to the FeedAdd activity and to showResult.
     */
    private FeedAddTasks host;

    PodgroveSearchTask(FeedAddTasks host, String query) {
        this.host = host;
        this.query = query;
    }

    @Override
    public final void run() {
        // Replaces any earlier results; parse must return a non-null list for the size() call
        // below.
        host.activity.searches = SearchResultParser.parse(query);

        // Builds the "found N results" text. For example, with three results the parts are the
        // found label, 3 and the results label.
        String result = HttpUtils.concat(new Object[] {
                host.activity.getString(R.string.found), Integer.valueOf(host.activity.searches
                        .size()), host.activity.getString(R.string.results)
        });

        Logger.debug(FeedAdd.TAG, result);
        host.showResult(result);

        // The dialog is dismissed only after the result has been shown.
        host.activity.dismissProgressDialog();
    }
}
