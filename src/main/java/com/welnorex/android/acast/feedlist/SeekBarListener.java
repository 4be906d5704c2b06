/*
 * Links the player's seek bar to playback. Every progress change, including ones set from code,
 * updates the shared position and the elapsed/total label, while the main service is told the new
 * position only when a touch drag ends.
 */
package com.welnorex.android.acast.feedlist;

import android.widget.SeekBar;

import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.podcast.TimeUtils;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private PlayerController owner;
    private StartupActivity activity;

    SeekBarListener(PlayerController owner, StartupActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        owner.state.position = progress;
        // Both halves use the same formatter, so the position and state.duration must be in the
        // same unit.
        String str = TimeUtils.formatDuration(progress) + "/" + TimeUtils.formatDuration(owner.state.duration);
        owner.durationView.setText(str);
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// Seeking once on release avoids sending a position for each intermediate drag step.
		MainService.setPosition(activity, seekBar.getProgress());
	}
}
