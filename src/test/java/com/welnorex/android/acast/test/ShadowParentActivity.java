package com.welnorex.android.acast.test;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Answers getParent() from the framework's own mParent, so a child activity started by LocalActivityManager
 * (StartupActivity's tabs) sees its ActivityGroup as parent.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
