/*
 * Only signatures are declared here. Episodes and feeds are identified by long ids, and failures
 * carry a text reason. onPlayingChanged reports the episode's title and whether it now plays.
 */
package com.welnorex.android.acast.services.main;

/**
 * Callbacks for feed, download, playlist and player events.
 */
public interface ServiceListener {
	void onDownloadsFinished();

	void onDownloadStarted(long episodeId);

	void onDownloadFailed(long episodeId, String error);

	void onPlayingChanged(long episodeId, String title, boolean playing);

	void onPlayerError(String msg);
	
	void onFeedFailed(String url, String reason);

	void onDownloadQueueChanged();
	
	void onFeedUpdated(String title);

	void onFeedAdded(long feedId);
	
	void onPlaylistFinished();
	
	void onPlaylistChanged();
	
	void onFeedsUpdated();
}
