/*
 * Adapts a player PlaybackListener event to AudioPlayer.onError, passing null and -1 for both
 * codes.
 */
package com.welnorex.android.acast.common;

import com.welnorex.android.acast.common.player.PlaybackListener;

final class PlayerErrorListener implements PlaybackListener {

	private AudioPlayer player;

	PlayerErrorListener(AudioPlayer player) {
		this.player = player;
	}

	@Override
	public final void onEvent() {
		this.player.onError(null, -1, -1);
	}
}
