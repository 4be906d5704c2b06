/*
 * Worker step of the remote import. It fetches the account's export as a stream, parses it, stores
 * the entries as the activity's searches, filters them and posts GoogleReaderImportFoundRunnable.
 * An exception from fetching, parsing or filtering skips the post and is logged.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.util.OpmlParser;
import com.welnorex.podcast.GoogleReader;
import com.welnorex.podcast.HttpUtils;

import java.io.InputStream;

/**
 * Worker job that parses the account's exported feed list, stores it as the searches and filters
 * them by the input text.
 */
final class GoogleReaderImportTask implements Runnable {

    final GoogleReaderImportCallback owner;

	private String userName;
	private String password;

	GoogleReaderImportTask(GoogleReaderImportCallback owner, String userName, String password) {
		this.owner = owner;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public final void run() {
		// Stays null unless the catch runs; then it holds e.getMessage(), which may itself be
		// null.
		String errorMessage = null;
		try {
			OpmlParser parser = new OpmlParser();
			InputStream inputStream = GoogleReader.getExportStream(this.userName,
					this.password);
			parser.parse(inputStream);
			HttpUtils.closeQuietly(inputStream);
			// Set before filterResults, which works on the host, so the filter sees the new
			// entries.
			this.owner.host.activity.searches = parser.getEntries();
			// The results are filtered before the UI runnable is posted.
			FeedAddTasks.filterResults(this.owner.host);
			this.owner.host.activity.runOnUiThread(new GoogleReaderImportFoundRunnable(this));
		} catch (Exception e) {
			Logger.errorWithThrowable(FeedAdd.TAG,
					e.getMessage(), e);
			errorMessage = e.getMessage();
		}
		// Reached on both paths; errorMessage is null after success.
		this.owner.host.showResult(errorMessage);
		// Closed after showResult, so the result is reported before the dialog goes away.
		this.owner.host.activity.dismissProgressDialog();
		this.owner.host.activity.releaseWakeLock();
	}
}
