package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.feed.util.OpmlParser;
import com.welnorex.podcast.GoogleReader;
import com.welnorex.podcast.HttpUtils;

import java.io.InputStream;

/**
 * Worker job that parses an exported feed list, stores it as the searches and writes the searches
 * file.
 */
final class FeedImportTask implements Runnable {

    final GoogleReaderSearch owner;

	private String url;
	private String localPath;

	FeedImportTask(GoogleReaderSearch owner, String url, String localPath) {
		this.owner = owner;
		this.url = url;
		this.localPath = localPath;
	}

	@Override
	public final void run() {
		String errorMessage = null;
		try {
			OpmlParser parser = new OpmlParser();
			InputStream inputStream = GoogleReader.getExportStream(this.url,
					this.localPath);
			parser.parse(inputStream);
			HttpUtils.closeQuietly(inputStream);
			this.owner.host.activity.searches = parser.getEntries();
			// The file is written before the UI runnable is posted.
			FeedAddTasks.filterResults(this.owner.host);
			this.owner.host.activity.runOnUiThread(new GoogleReaderImportRunnable(this));
		} catch (Exception e) {
			Logger.errorWithThrowable(FeedAdd.TAG,
					e.getMessage(), e);
			errorMessage = e.getMessage();
		}
		// Reached on both paths; errorMessage is null after success.
		this.owner.host.showResult(errorMessage);
		this.owner.host.activity.dismissProgressDialog();
		this.owner.host.activity.releaseWakeLock();
	}
}
