/*
 * Export job posted by GoogleReaderExportCallback. It logs in once, walks the feed store's list
 * and moves the progress dialog that callback created forward one step per feed. Afterwards it
 * closes the dialog and releases the activity's wake lock, whether or not the login worked.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.GoogleReader;

import java.util.List;

/**
 * Logs in and then subscribes each stored feed on the remote account.
 */
final class GoogleReaderExportRunnable implements Runnable {

    private GoogleReaderExportCallback host;
    private String         password;
    private String         userName;

    GoogleReaderExportRunnable(GoogleReaderExportCallback host, String userName, String password) {
        this.host = host;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public final void run() {
        // The credentials are used only here; each quickAdd call gets the returned auth value
        // instead.
        String auth = GoogleReader.login(userName, password);

        // A null auth means the login failed. Nothing is exported, but the cleanup at the end
        // still runs.
        if (auth == null) {
            AppUtils.showShortToast(host.owner.activity, R.string.temporaryerror);
        } else {
            List feeds = host.owner.activity.feedStore.getFeeds(true);
            int i = 0;
            // The maximum is set before the loop from the full list, so skipped feeds still count
            // toward it.
            host.owner.activity.progressDialog.setMax(feeds.size());
            // Only feeds of type 0 are sent. Progress advances for every feed, so the bar always
            // reaches feeds.size(). With 5 feeds, 2 of them skipped, it still ends at 5.
            for (Feed feed : (List<Feed>) feeds) {
                if (feed.type == 0) {
                    // Each feed is sent by its uri, with the fixed action string subscribe.
                    String result = GoogleReader.quickAdd(auth, feed.uri, "subscribe");
                    // The quickAdd result is only logged and never checked.
                    Logger.debug(FeedAdd.TAG, "exported: " + feed.uri + " result: " + result);
                }
                host.owner.activity.progressDialog.setProgress(++i);
            }
            // Shown after the loop ends, even if some quickAdd calls returned an error result.
            AppUtils.showShortToast(host.owner.activity, R.string.exportdone);
        }

        // Runs on both paths.
        host.owner.activity.dismissProgressDialog();
        host.owner.activity.releaseWakeLock();
    }
}
