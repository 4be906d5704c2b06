/*
 * Records each item tap into the AtomicInteger it shares with the OK listener, so OK reports the
 * most recent tap.
 */
package com.welnorex.android.acast.common;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class ChoiceSelectListener implements DialogInterface.OnClickListener {
    private AtomicInteger selectedIndex;

    ChoiceSelectListener(AtomicInteger selectedIndex) { 
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        selectedIndex.set(which);
    }
}
