/*
 * Reports the choice on OK: reads the index that the item listener last stored in the shared
 * AtomicInteger and hands it to the callback.
 */
package com.welnorex.android.acast.common;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class ChoiceConfirmListener implements DialogInterface.OnClickListener {
    private IndexCallback callback;
    private AtomicInteger selectedIndex;

    ChoiceConfirmListener(IndexCallback callback, AtomicInteger selectedIndex) {
        this.callback = callback;
        this.selectedIndex = selectedIndex; 
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no callback, OK does nothing.
        if (callback != null) {
            callback.onIndexSelected(selectedIndex.get());
        }
    }
}
