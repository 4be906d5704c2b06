/*
 * Downloads the OPML document at url, parses its entries into the activity's searches list, and
 * posts a confirmation dialog with the entry count. Failures become a message for
 * owner.showResult. The steps share the FeedAdd activity's state: searches is replaced before the
 * dialog's OK handler reads it, and the progress dialog and wake lock are released at the end of
 * run.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.util.OpmlParser;
import com.welnorex.podcast.HttpUtils;

import java.io.FileNotFoundException;

/**
 * Background job: parses the OPML list downloaded from url and reports the result on the UI thread.
 */
final class OpmlUrlImportTask implements Runnable {

    /**
     * Package-visible because OpmlUrlImportFoundRunnable and its listener reach the activity
     * through owner.
     */
    final FeedAddTasks owner;

	private String url;

	OpmlUrlImportTask(FeedAddTasks owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		// Stays null on success, so showResult gets null when nothing failed.
		String errorMessage = null;
		try {
			OpmlParser parser = new OpmlParser();
			// The two nulls and a CredentialsProvider wrapping this task go to the download, and
			// the downloaded content goes straight into the parser.
			parser.parse(HttpUtils.downloadContent(
					this.url, null, null, new CredentialsProvider(this)));
			// Replaces searches before the dialog is posted, so the OK handler adds exactly these
			// entries.
			this.owner.activity.searches = parser.getEntries();
			// For example, 12 entries join the importfound text, 12 and the
			// resultsimportalitemsdirectly text through HttpUtils.concat.
			String message = HttpUtils.concat(this.owner.activity
					.getString(R.string.importfound), Integer
					.valueOf(this.owner.activity.searches.size()),
					this.owner.activity
							.getString(R.string.resultsimportalitemsdirectly));
			Logger.debug(FeedAdd.TAG, message);
			this.owner.activity.runOnUiThread(new OpmlUrlImportFoundRunnable(this, message));
		} catch (FileNotFoundException fnfe) {
			errorMessage = HttpUtils.concat(this.owner.activity
					.getString(R.string.filenotfound), fnfe.getMessage());
			Logger.errorWithThrowable(FeedAdd.TAG, errorMessage, fnfe);
		} catch (Exception e) {
			Logger.errorWithThrowable(FeedAdd.TAG, e.getMessage(), e);
			errorMessage = e.getMessage();
		}
		// Reached on the success path and after either catch, so the dialog and wake lock are
		// released both ways.
		this.owner.showResult(errorMessage);
		this.owner.activity.dismissProgressDialog();
		this.owner.activity.releaseWakeLock();
	}
}
