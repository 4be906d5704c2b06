/*
 * UI-thread step of the remote import, posted by GoogleReaderImportTask once the searches are
 * parsed and filtered. It builds a message from two string resources around the result count, logs
 * it and opens an OK/Cancel dialog. The count is read when this runs, after filterResults.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.HttpUtils;

/**
 * Shows the found count and asks whether to import everything.
 */
final class GoogleReaderImportFoundRunnable implements Runnable {

    /**
     * Package-visible so GoogleReaderImportConfirmListener can walk back to the activity through
     * it.
     */
    final GoogleReaderImportTask parent;

    GoogleReaderImportFoundRunnable(GoogleReaderImportTask parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // searches must already be set, or size() throws here.
        String message = HttpUtils.concat(new Object[] {
                this.parent.owner.host.activity.getString(R.string.googlereaderfound),
                Integer.valueOf(this.parent.owner.host.activity.searches.size()),
                this.parent.owner.host.activity.getString(R.string.resultsimportalitemsdirectly)
        });

        Logger.debug(FeedAdd.TAG, message);

        // Only the OK button leads on to the import, through GoogleReaderImportConfirmListener.
        AppUtils.showOkCancelDialog(this.parent.owner.host.activity, message,
                new GoogleReaderImportConfirmListener(this));
    }
}
