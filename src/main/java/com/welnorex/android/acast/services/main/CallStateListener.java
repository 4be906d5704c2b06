/*
 * Pauses playback while a call is ringing or off-hook, and when the phone returns to idle it
 * resumes playback only if this listener did the pausing and resumeAfterCall is on. service.paused
 * carries that "paused by a call" mark between callbacks, and suppressInit stays raised for as
 * long as the call lasts.
 */
package com.welnorex.android.acast.services.main;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
	private PlaybackService	service;

	CallStateListener(PlaybackService svc)
	{
		service = svc;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber)
	{
		String msg =
			"callState=" + state + " number=" + incomingNumber + " resume=" + service.paused;

		if (TelephonyManager.CALL_STATE_RINGING == state ||
			TelephonyManager.CALL_STATE_OFFHOOK == state)
		{
			// Call in progress
			service.suppressInit = true;

			// Pause playback
			if (service.player.isPlaying())
			{
				// The mark is set only when something was actually playing, so a call that arrives
				// while the player is idle never causes a resume afterwards.
				service.paused = true;
				service.playbackController.pause();
			}
		}

		// Call ended
		else if (state == TelephonyManager.CALL_STATE_IDLE)
		{
			service.suppressInit = false;

			if (service.paused)
			{
				// Cleared before the setting is checked, so a later idle state cannot resume
				// again, even when resumeAfterCall is off.
				service.paused = false;

				// Resume playback
				if (service.settings.resumeAfterCall)
				{
					service.playbackController.resume();
				}
			}
		}
	}
}
