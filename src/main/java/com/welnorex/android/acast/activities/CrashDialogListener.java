/*
 * Dialog button handler that emails the stored exception text to the support addresses, with the
 * app version in the subject.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.constants.MediaConstants;

final class CrashDialogListener implements OnClickListener
{
	private StartupActivity activity;
    private String exception;

	CrashDialogListener(final StartupActivity a, final String e)
	{
		activity = a;
		// The text captured when the dialog was built; it becomes the mail body.
		exception = e;
	}

    @Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
    	// The version is read at click time, not when the dialog was built.
    	String v = AppUtils.getVersionName(activity);
    	AcastUtils.sendEmail(activity, MediaConstants.SUPPORT_EMAILS, "ACast " + v + " uncaught exception", exception);
	}
}
