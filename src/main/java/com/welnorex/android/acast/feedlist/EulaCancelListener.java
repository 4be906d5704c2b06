/*
 * Finishes the activity when the licence dialog is cancelled, for example by the back key, so
 * leaving without a choice ends the screen.
 */
package com.welnorex.android.acast.feedlist;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {

		private Activity activity;

		EulaCancelListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
	}
