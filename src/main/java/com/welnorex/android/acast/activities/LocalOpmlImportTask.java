/*
 * Worker step of the local OPML import. It parses the OPML file from the application's storage,
 * stores the entries as the activity's searches, filters them and posts
 * LocalOpmlImportFoundRunnable. Any exception skips the prompt, so only the reported message
 * remains.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.util.OpmlParser;

/**
 * Loads the feeds of the local OPML file and asks for confirmation.
 */
final class LocalOpmlImportTask implements Runnable {

    final FeedAddTasks host;

    LocalOpmlImportTask(FeedAddTasks host) {
        this.host = host;
    }

    @Override
    public final void run() {
        String result = null;
        try {
            OpmlParser loader = new OpmlParser();
            loader.parse(((ACastApplication) this.host.activity.getApplication()).storage.getOpmlFile());
            // searches is filled before LocalOpmlImportFoundRunnable is posted, so its count is ready.
            this.host.activity.searches = loader.getEntries();

            // Filtering runs on this worker thread, before the UI runnable reads the count.
            FeedAddTasks.filterResults(this.host);
            this.host.activity.runOnUiThread(new LocalOpmlImportFoundRunnable(this));

        } catch (Exception e) {
            Logger.errorWithThrowable(FeedAdd.TAG, e.getMessage(), e);
            result = e.getMessage();
        }

        // On success result is still null. On failure it holds the exception message.
        this.host.showResult(result);

        this.host.activity.dismissProgressDialog();
        // Both the dialog and the wake lock are released on either path.
        this.host.activity.releaseWakeLock();
    }
}
