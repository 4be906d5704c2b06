/*
 * UI-thread step of the local OPML import, posted by LocalOpmlImportTask. It joins two string
 * resources around the count of searches, logs the text and shows it in an OK/Cancel dialog
 * handled by LocalOpmlImportConfirmListener. It matches GoogleReaderImportFoundRunnable apart from
 * the leading string.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.HttpUtils;

/**
 * Reports how many items were loaded and asks whether to import them all.
 */
final class LocalOpmlImportFoundRunnable implements Runnable {

    final LocalOpmlImportTask parent;

    LocalOpmlImportFoundRunnable(LocalOpmlImportTask parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Needs searches to be set before this runs.
        String message = HttpUtils.concat(new Object[] {
                this.parent.host.activity.getString(R.string.importfound),
                Integer.valueOf(this.parent.host.activity.searches.size()),
                this.parent.host.activity.getString(R.string.resultsimportalitemsdirectly)
        });
        Logger.debug(FeedAdd.TAG, message);

        AppUtils.showOkCancelDialog(this.parent.host.activity, message, new LocalOpmlImportConfirmListener(
                this));
    }
}
