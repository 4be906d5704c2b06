/*
 * Feeds download callbacks into the download manager's current item, and the download loop asks it
 * whether to keep going. The content length and progress are written onto that item, and progress
 * is shown in a notification. Every callback reads the manager's currentItem, so a callback that
 * arrives after that item is cleared does nothing.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.feed.model.DownloadItem;
import com.welnorex.podcast.ProgressListener;

final class DownloadProgressListener implements ProgressListener {

	private DownloadManager downloader;

	DownloadProgressListener(DownloadManager downloader) {
		this.downloader = downloader;
	}

	/**
	 * Receives the length of the content to be downloaded.
	 */
	@Override
	public final void onContentLength(long contentLength) {
		String sb = "setContentLength=" + contentLength;
		DownloadItem currentItem = this.downloader.currentItem;
		// Only a larger length replaces the stored one, so a reported 0 or a smaller value never
		// shrinks it.
		if (currentItem != null && contentLength > currentItem.contentLength) {
			currentItem.contentLength = contentLength;
		}
	}

	/**
	 * Receives the download progress of an item.
	 */
	@Override
	public final void onItemProgress(long itemId, long progress) {
		String sb = "progress=" + progress + " id=" + itemId;
		DownloadItem currentItem = this.downloader.currentItem;
		if (currentItem != null && currentItem.id == itemId) {
			currentItem.progress = progress;
			this.downloader.showProgressNotification(currentItem.title,
					currentItem.contentLength, currentItem.progress);
		}
	}

	// true while the download may go on
	@Override
	public final boolean shouldContinue() {
		return !this.downloader.queueDisabled
				&& null != this.downloader.currentItem
				&& (downloader.service.wifiConnected || !this.downloader.settings.onlyWifi)
				&& (downloader.service.charging || !this.downloader.settings.onlyPluggedIn);
	}
}
