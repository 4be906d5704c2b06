/*
 * Passes the tapped item's position straight to the callback, then closes the dialog, so one tap
 * both chooses and confirms.
 */
package com.welnorex.android.acast.common;

import android.content.DialogInterface;

final class ChoiceDismissListener implements DialogInterface.OnClickListener {
    private IndexCallback callback;

    ChoiceDismissListener(IndexCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onIndexSelected(which);
        }
        dialog.dismiss();
    }
}
