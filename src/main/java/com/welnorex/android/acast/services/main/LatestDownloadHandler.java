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
		// Action 0 releases the lock. Actions 1 and 2 cancel a pending 0, so the lock stays held
		// while work goes on.
		if (action == 0) {
			this.downloader.owner.service.releaseLock(DownloadManager.TAG);
		} else if (1 == action) {
			removeMessages(0);
			if (this.downloader.owner.service.subscriptionManager
					.hasPendingUpdates()) {
				// While updates are pending, the refresh is deferred and retried in 5 seconds.
				sendDelayed(1, 5000L);
			} else {
				this.downloader.owner.service.acquireLock(DownloadManager.TAG);
				this.downloader.owner.service.refreshSubscriptions();

				// While busy, action 1 is queued again at once. When idle, the lock is released
				// after 10 seconds.
				if (this.downloader.owner.isBusy()) {
					sendMessage(1);
				} else {
					sendDelayed(0, 10000L);
				}
				this.downloader.owner.notifyStatus();
			}
		}
	}

	@Override
	public final void handleMessageData(int action, Object data) {
		if (2 == action) {
			// Non-Integer data is logged and dropped, leaving any pending release in place.
			if (!(data instanceof Integer)) {
				Logger.error(DownloadManager.TAG,
						"downloadLatest: n is not Integer");
			} else {
				removeMessages(0);
				int tmp = (Integer) data;
				DownloadManager.downloadLatest(this.downloader.owner, tmp);
				this.downloader.owner.service.refreshSubscriptions();
				this.downloader.owner.scheduleDownloads();
			}
		}
	}
}
