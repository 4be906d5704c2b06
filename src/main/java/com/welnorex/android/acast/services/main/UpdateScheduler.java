package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Worker;

/**
 * Holds the background worker of a download manager.
 */
final class UpdateScheduler {
	/**
	 * Main download manager.
	 */
	final DownloadManager owner;
	/**
	 * Background worker.
	 */
	Worker task;

	/**
	 * Creates a new scheduler for background downloads.
	 * 
	 * @param dm
	 *            the main download manager
	 */
	UpdateScheduler(final DownloadManager dm) {
		this.owner = dm;
		// The worker is created once, with the download manager's tag, and gets this scheduler so
		// it can reach the manager.
		this.task = new LatestDownloadHandler(this,
				DownloadManager.TAG);
	}
}
