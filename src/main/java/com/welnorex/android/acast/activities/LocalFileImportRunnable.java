/*
 * Imports a local directory as a feed: it checks that path is a directory, builds a Feed record
 * for it, scans it with scanDirectoryForMedia and stores the feed and its items through
 * feedStore.addFeed. It then toasts either the imported count or the AcastException message. The
 * progress dialog is dismissed after the non-directory case, a successful import or an
 * AcastException.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.db.AcastException;
import com.welnorex.android.acast.feedlist.IconFileNames;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.util.List;

final class LocalFileImportRunnable implements Runnable {

    private String      path;

    private FeedAddTasks host;

    LocalFileImportRunnable(FeedAddTasks host, String path) {
        this.host = host;
        this.path = path;
    }

    @Override
    public final void run() {

        File dir = new File(path);
        // Only a directory passes; a missing path or a plain file gets the message.
        if (!dir.isDirectory()) {
            AppUtils.showLongToastText(host.activity, HttpUtils.concat(new Object[] {
                    path, host.activity.getString(R.string.isnotadirectory)
            }));
        } else {
            // The absolute path serves as the feed's url, as a later field and as the prefix of
            // the icon path, which is dirPath directly followed by iconFileName.
            String dirPath = dir.getAbsolutePath();

            // Built as type 3, so GoogleReaderExportRunnable, which sends only type 0 feeds, skips it.
            // Both timestamps come from separate clock reads.
            Feed feed = new Feed(-1L, dir.getName(), dirPath, dirPath + IconFileNames.iconFileName,
                    null, System.currentTimeMillis(), System.currentTimeMillis(),
                    null, null,
                    dirPath, 3);

            List items = AcastUtils.scanDirectoryForMedia(path);

            try {
                // If this throws AcastException, no count is shown; the message is logged and
                // toasted instead.
                host.activity.feedStore.addFeed(feed, items);

                // E.g. 12 scanned media files give the imported string, 12 and the space_items
                // string.
                String countResult = HttpUtils.concat(new Object[] {
                        host.activity.getString(R.string.imported), Integer.valueOf(items.size()),
                        host.activity.getString(R.string.space_items)
                });
                AppUtils.showLongToastText(host.activity, countResult);
            } catch (AcastException e) {
                String errorMessage = e.getMessage();
                Logger.errorWithThrowable(FeedAdd.TAG, errorMessage, e);
                AppUtils.showLongToastText(host.activity, errorMessage);
            }
        }

        host.activity.dismissProgressDialog();

    }

}
