package com.welnorex.android.acast.test;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * ActivityGroup's shadow (StartupActivity, the tab host) is a ShadowParentActivity too, so the host's own getParent()
 * and the other Activity shadow methods run on it, and its current activity comes from its LocalActivityManager.
 * (Take the host's shadow with shadowOf((Activity) host): shadowOf(ActivityGroup) expects Robolectric's own class.)
 */
@Implements(ActivityGroup.class)
public class ShadowParentActivityGroup extends ShadowParentActivity {
}
