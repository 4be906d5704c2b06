/*
 * Runnable that increments the shared import counter and shows it after the task's path text in
 * the progress dialog. For example, if the counter is at 4, the message becomes the path followed
 * by 5.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.Logger;

final class ProgressMessageUpdater implements Runnable {

    private PreferenceCallback owner;

    ProgressMessageUpdater(PreferenceCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // The counter is incremented only while a dialog exists. Any exception from the long
            // reference chain is logged, not rethrown.
            if (this.owner.task.outer.owner.activity.progressDialog != null) {
				this.owner.task.outer.owner.activity.progressDialog.setMessage(
						this.owner.task.path
								+ this.owner.task.importedCount.incrementAndGet());
            }
        } catch (Exception e) {
            Logger.error(FeedAdd.TAG,
							e.getMessage());
        }
    }
}
