package com.welnorex.android.acast.services.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses playback when an outgoing call starts or, if pauseOnHeadsetRemove is set, when a headset is
 * unplugged during playback.
 */
final class CallAndHeadsetReceiver extends BroadcastReceiver
{
	private PlaybackService	service;

	CallAndHeadsetReceiver(PlaybackService svc)
	{
		service = svc;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		String msg = "onReceive " + action;

		if ("android.intent.action.NEW_OUTGOING_CALL".equals(action))
		{
			if (service.player.isPlaying())
			{
				service.playbackController.pause();
			}
		}
		else if (Intent.ACTION_HEADSET_PLUG.equals(action))
		{
			if (service.settings.pauseOnHeadsetRemove)
			{
				// state: 0 for unplugged, 1 for plugged
				boolean plugged = intent.getIntExtra("state", 0) != 0;

				// Headset was plugged in before and is now unplugged
				// while playing, so we pause
				if (!plugged)
				{
					// service.stopped holds the last reported plug state, so an unplug pauses only
					// after an earlier plugged broadcast. The state is tracked only while
					// pauseOnHeadsetRemove is on.
					if (service.stopped && service.player.isPlaying())
					{
						service.playbackController.pause();
					}
				}

				service.stopped = plugged;
			}
		}
	}
}
