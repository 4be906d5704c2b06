/*
 * Turns a horizontal swipe on a view into navigation between the app's screens. A right swipe goes
 * back through the startup activity. A left swipe opens the next screen, taken from an intent
 * saved on the application or else from a fixed table keyed by the current activity's type. The
 * down position is stored between events, so each instance tracks one gesture at a time.
 */
package com.welnorex.android.acast.common;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.welnorex.android.acast.activities.CategoryList;
import com.welnorex.android.acast.activities.FeedAdd;
import com.welnorex.android.acast.activities.FeedItemList;
import com.welnorex.android.acast.activities.FeedItemPlayList;
import com.welnorex.android.acast.activities.FeedsList;
import com.welnorex.android.acast.activities.FilterList;
import com.welnorex.android.acast.application.ACastApplication;

final class SwipeNavigationListener implements View.OnTouchListener {
    private Activity activity;
    private float downX;
    private float downY;
    private Class target;

    SwipeNavigationListener(Activity activity, Class target) {
        this.activity = activity;
        this.target = target;
    }


    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        // Only the down and up points are compared; movement in between is ignored.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (action == MotionEvent.ACTION_UP) {
            float upX = event.getRawX();
            float upY = event.getRawY();
            float deltaX = upX - downX;
            float deltaY = upY - downY;
            // A gesture that drifts 50 pixels or more vertically is not taken as a swipe and does
            // no navigation.
            if (Math.abs(deltaY) < 50f) {
                // Rightward travel over 100 pixels goes back. Example: down at x=20 and up at
                // x=150, with y moving 10, gives deltaX 130, so goBack runs.
                if (deltaX > 100) {
                    AcastUtils.getStartupActivity(activity).goBack();
                    handled = true;
                } else if (deltaX < -100) {
                    Intent nextIntent;
                    ACastApplication application = AcastUtils.getAcastApplication(activity);
                    // An intent saved on the application takes priority over the per-screen
                    // targets below; only FeedAdd uses the target class given to the constructor.
                    if (application.currentIntent != null) {
                            nextIntent = application.currentIntent;
                    } else if (activity instanceof FeedAdd) {
                            nextIntent = new Intent(activity, target);
                    } else if (activity instanceof CategoryList) {
                            nextIntent = new Intent(activity, FilterList.class);
                    } else if (activity instanceof FeedsList) {
                            nextIntent = new Intent(activity, FilterList.class);
                    } else if (activity instanceof FilterList) {
                            nextIntent = new Intent(activity, FeedItemPlayList.class);
                    } else if (activity instanceof FeedItemPlayList) {
                            nextIntent = new Intent(activity, FeedAdd.class);
                    } else if (activity instanceof FeedItemList) {
                            nextIntent = new Intent(activity, FilterList.class);
                    } else {
                        // Any other activity type consumes the left swipe without navigating.
                        return true;
                    }

                    AcastUtils.startActivityWithStartup(activity, nextIntent);
                    handled = true;

                }
            }
        }
        // False unless navigation ran, so other events are left to the view's own handling.
        return handled;
    }
}
