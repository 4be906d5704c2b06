/*
 * Player events that the playback service reacts to.
 */
package com.welnorex.android.acast.services.main;

interface MediaCallback
{
	void onTrackChanged();

	void onException(String message);

	void onStarted();

	void onPaused();

	void onStopped();

	void onFinished();
}
