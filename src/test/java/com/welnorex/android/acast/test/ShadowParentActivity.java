/*
 * Activity shadow for the app's tab activities. getParent reads the real mParent field. showDialog
 * creates each dialog once, runs its onCreate, caches it and prepares it again on every show.
 */
package com.welnorex.android.acast.test;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Answers getParent() from the framework's own mParent, so a child activity started by LocalActivityManager
 * (StartupActivity's tabs) sees its ActivityGroup as parent. showDialog runs as the framework's does: the dialog is
 * created (its content views installed) before onPrepareDialog, which runs at every show.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// The per-id cache that ShadowActivity keeps, so a second showDialog reuses the same
		// dialog and its state.
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Bundle.class, args));
			// Nothing is cached for a null dialog, so the next showDialog for that id calls
			// onCreateDialog again.
			if (dialog == null) {
				return false;
			}
			// Runs the dialog's onCreate with no saved state, so its views exist before
			// onPrepareDialog reaches them.
			ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", ClassParameter.from(Bundle.class, null));
			dialogs.put(id, dialog);
		}
		ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
				ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
