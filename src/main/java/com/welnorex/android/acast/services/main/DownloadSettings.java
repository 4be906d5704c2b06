/*
 * Plain flag holder; all fields start false and have package access.
 */
package com.welnorex.android.acast.services.main;

/**
 * Download preferences, filled in by DownloadManager.onPreferenceChanged.
 */
final class DownloadSettings {
	boolean onlyWifi, showNotification, autoQueueAudio, onlyPluggedIn,
			autoDownloadVideo, hideFromMediaPlayer, autoDeleteOldest;
}
