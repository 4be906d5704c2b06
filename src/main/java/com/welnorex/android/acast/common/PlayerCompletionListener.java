/*
 * Adapts a player PlaybackListener event to AudioPlayer.onCompletion, passing null as its
 * argument.
 */
package com.welnorex.android.acast.common;

import com.welnorex.android.acast.common.player.PlaybackListener;

final class PlayerCompletionListener implements PlaybackListener {

	private AudioPlayer player;

	PlayerCompletionListener(AudioPlayer player) {
		this.player = player;
	}

	@Override
	public final void onEvent() {
		this.player.onCompletion(null);
	}
}
