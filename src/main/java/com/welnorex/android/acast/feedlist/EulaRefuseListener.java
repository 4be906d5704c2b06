/*
 * Finishes the activity when the licence is refused, the same action the cancel listener takes,
 * and stores nothing.
 */
package com.welnorex.android.acast.feedlist;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {

		private Activity activity;

		EulaRefuseListener(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Close the activity on refusal.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}
