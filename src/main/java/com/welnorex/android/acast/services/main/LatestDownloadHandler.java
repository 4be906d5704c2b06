/*
 * Drives download work on a worker through action codes. Action 1 downloads queued items one at a
 * time, action 2 queues the latest n episodes and starts downloads, and action 3 releases the
 * service lock.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.Worker;

final class LatestDownloadHandler extends Worker {

	private UpdateScheduler downloader;

	LatestDownloadHandler(UpdateScheduler downloader, String name) {
		super(name, true);
		this.downloader = downloader;
	}

	@Override
	public final void handleMessage(int action) {
		// Action 3 releases the lock. Actions 1 and 2 cancel a pending 3, so the lock stays held
		// while work goes on. (Not 0: posted runnables such as setting writes also have what 0.)
		if (action == 3) {
			this.downloader.owner.service.releaseLock(DownloadManager.TAG);
		} else if (1 == action) {
			removeMessages(3);
			if (this.downloader.owner.service.updateNotifier
					.isServiceRunning()) {
				// While the update notifier is running, downloads wait, and this check repeats
				// every 5 seconds.
				sendDelayed(1, 5000L);
			} else {
				this.downloader.owner.service.acquireLock(DownloadManager.TAG);
				this.downloader.owner.service.notifyDownloadQueueChanged();

				// A true result re-posts action 1 to take the next item. Once nothing is left, the
				// lock is released 10 seconds later unless new work cancels that.
				if (this.downloader.owner.processNextDownload()) {
					sendMessage(1);
				} else {
					sendDelayed(3, 10000L);
				}
				this.downloader.owner.saveQueue();
			}
		}
	}

	@Override
	public final void handleMessageData(int action, Object data) {
		if (2 == action) {
			if (!(data instanceof Integer)) {
				Logger.error(DownloadManager.TAG,
						"downloadLatest: n is not Integer");
			} else {
				removeMessages(3);
				int tmp = (Integer) data;
				DownloadManager.downloadLatest(this.downloader.owner, tmp);
				this.downloader.owner.service.notifyDownloadQueueChanged();
				this.downloader.owner.startDownloads();
			}
		}
	}
}
