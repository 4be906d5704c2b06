/*
 * Plain holder of update preferences that onPreferenceChanged fills and the update tasks read.
 */
package com.welnorex.android.acast.services.main;

final class UpdateSettings {
	int googleReaderFeedMax;
	boolean onlyWifi, autoDelete, showUpdateNotification, updateCentralServer,
			onlyPluggedIn, listenFolder;
	int globalItemLimit, autoDownloadItems = 0, deleteAfterDays;
}
