/*
 * Dialog click listener whose onClick is empty, so a click triggers no extra action.
 */
package com.welnorex.android.acast.common;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
