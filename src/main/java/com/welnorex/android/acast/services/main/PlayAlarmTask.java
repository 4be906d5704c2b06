/*
 * Runnable wrapper that lets engine.playAlarm be posted or scheduled as a task.
 */
package com.welnorex.android.acast.services.main;

/**
 * Plays the alarm on the engine when run.
 */
final class PlayAlarmTask implements Runnable {

	private PlaybackController playback;

	PlayAlarmTask(PlaybackController playback) {
		this.playback = playback;
	}

	@Override
	public final void run() {
		this.playback.engine.playAlarm();
	}

}
