/*
 * Parses the feed at url, builds its episodes with buildFeed and opens FeedItemInfo with the
 * episode list, the feed icon and the index of the episode whose title matches guid. The activity
 * start is posted to the UI thread through StartActivityTask. A caught Exception is logged and its
 * message shown as a toast, and the progress dialog is dismissed after success or a caught
 * Exception.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.feed.FeedParser;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;

final class FeedItemFetchRunnable implements Runnable {

    final FeedAddTasks host;

    private String        url;

    private String        guid;

    FeedItemFetchRunnable(FeedAddTasks host, String url, String guid) {
        this.host = host;
        this.url = url;
        this.guid = guid;
    }

    @Override
    public final void run() {

        try {
            ACastApplication application = AcastUtils.getAcastApplication(host.activity);
            FeedParser parser = new FeedParser(application.storage);
            parser.parseUrl(url, null, null);

            Pair item = parser.buildFeed(500, 0, this.url, false, null);

            // A null pair opens no screen, but the dialog is still dismissed below.
            if (item != null) {
                Feed feed = (Feed) item.first;
                ArrayList items = (ArrayList) item.second;

                Logger.debug(FeedAdd.TAG, "newitems: "
                        + (items != null ? items.size() : "null"));

                Intent intent = new Intent(host.activity, FeedItemInfo.class);
                intent.putExtra("feeditems", items);
                intent.putExtra("icon", feed.icon);

                // find the item whose title matches
                for (int i = 0, len = items.size(); i < len; i++) {
                    Episode next = (Episode) items.get(i);
                    if (guid.equalsIgnoreCase(next.title)) {
                        intent.putExtra("feeditemsptr", i);
                        break;
                    }
                }

                // The intent is handed to runOnUiThread rather than started from this method
                // directly.
                Runnable runnable = new StartActivityTask(this, intent);
                this.host.activity.runOnUiThread(runnable);
            }

        } catch (Exception e) {
            Logger.warnWithThrowable(FeedAdd.TAG, e.getMessage(), e);
            AppUtils.showShortToastText(host.activity, e.getMessage());
        }

        host.activity.dismissProgressDialog();
    }
}
