/*
 * Handles the two callbacks of the interface it implements. One brings the ad view to the front
 * and runs the flip animation on the banner frame; the other hides the ad view and shows the
 * fallback banner.
 */
package com.welnorex.android.acast.activities;

import android.view.View;

import com.google.ads.b;
import com.google.ads.c;
import com.google.ads.e;

final class StartupAdListener implements e
{
	private StartupActivity activity;

	StartupAdListener(final StartupActivity a)
	{
		activity = a;
	}

	@Override
	public final void a(final b ad)
	{
		String message = "onReceiveAd: " + ad;

		// bringToFront moves the view to the top of its parent's drawing order before the flip
		// starts.
		activity.adView.bringToFront();
		StartupActivity.startFlipAnimation(activity, activity.views.bannerFrame);
	}

	@Override
	public final void a(final c errorCode)
	{
		String message = "onFailedToReceiveAd: errorCode=" + errorCode;

		// GONE rather than INVISIBLE, so the view also gives up its layout space to the fallback.
		activity.adView.setVisibility(View.GONE);
		StartupActivity.showFallbackBanner(activity);
	}
}
