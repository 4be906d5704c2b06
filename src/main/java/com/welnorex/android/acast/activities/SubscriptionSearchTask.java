/*
 * Searches subscriptions for query: downloads JSON from the directory service, turns it into
 * host.activity.searches with parseSubscriptions, reports the count through host.showResult and
 * finally dismisses the progress dialog. A ServiceException is logged, leaves searches as an empty
 * list and shows a temporary-error toast, so the count below comes from an empty list rather than
 * from earlier results.
 */
package com.welnorex.android.acast.activities;

import android.net.Uri;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.GoogleReader;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.ServiceException;

import java.util.ArrayList;

final class SubscriptionSearchTask implements Runnable {

    private String      query;

    private FeedAddTasks host;

    SubscriptionSearchTask(FeedAddTasks host, String query) {
        this.host = host;
        this.query = query;
    }

    @Override
    public final void run() {
        try {
            // The query is URL-encoded, so '&', '#' or '%' stay part of it.
            String jsonString = HttpUtils.downloadContent(HttpUtils.serviceUrl("http://directory.example/search?q=")
                    + Uri.encode(query), null, null, null);

            // A null or empty body becomes a ServiceException and takes the same recovery path as
            // a ServiceException raised by the download.
            if (HttpUtils.isNullOrEmpty(jsonString)) {
                throw new ServiceException("no json object returned!");
            }

            host.activity.searches = GoogleReader.parseSubscriptions(jsonString);
        } catch (ServiceException e) {
            Logger.info(FeedAdd.TAG, e.getMessage());
            host.activity.searches = new ArrayList(); // empty
            AppUtils.showShortToast(host.activity, R.string.temporaryerror);
        }

        // E.g. 5 parsed subscriptions give the found string, 5 and the results string.
        String result = HttpUtils.concat(new Object[] {
                host.activity.getString(R.string.found), Integer.valueOf(host.activity.searches
                        .size()), host.activity.getString(R.string.results)
        });

        Logger.debug(FeedAdd.TAG, result);
        host.showResult(result);

        // Dismissed last, so the dialog stays up through both the download and the report.
        host.activity.dismissProgressDialog();
    }
}
