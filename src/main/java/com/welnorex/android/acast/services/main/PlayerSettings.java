/*
 * Plain holder for playback preferences: the booleans start false, the ints at 0 and speed at 0.0
 * until set.
 */
package com.welnorex.android.acast.services.main;

/**
 * Playback preferences, filled in by PlaybackService.onPreferenceChanged.
 */
final class PlayerSettings {
	boolean streamOnlyWifi, autoDeleteCompleted, resumeAfterCall, playlistRepeat,
			onlyPluggedInStream, scrobble, btSwapFfRw, pauseOnHeadsetRemove,
			resumeWithMediaButton, experimentalPlayer, slowUpdates;
	int seekTime, seekTimeRewind, playerType;
	float speed;
}
