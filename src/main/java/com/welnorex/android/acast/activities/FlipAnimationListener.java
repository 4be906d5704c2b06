/*
 * Finishes a two-stage flip: when the first animation ends, it starts a second Rotate3dAnimation
 * on the target view.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.welnorex.android.acast.common.Rotate3dAnimation;

final class FlipAnimationListener implements Animation.AnimationListener
{
    private StartupActivity activity;
    private float fromX;
    private float toX;
    private float depth;
    private View target;

	FlipAnimationListener(final StartupActivity a,
		final float fx, final float tx, final float de, final View to)
	{
		activity = a;
		fromX = fx;
		toX = tx;
		depth = de;
		target = to;
	}

	@Override
	public final void onAnimationEnd(final Animation animation)
	{
	    // The values 90 and 0, then the stored fromX, toX and depth, then false are passed
	    // straight to Rotate3dAnimation.
	    Rotate3dAnimation r = new Rotate3dAnimation(90, 0, fromX, toX, depth, false);

        // Runs for 700 ms with a decelerating interpolator, so the motion slows as it settles.
        r.setDuration(700);
        r.setInterpolator(new DecelerateInterpolator());
        target.startAnimation(r);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(final Animation animation)
	{
	}
}
