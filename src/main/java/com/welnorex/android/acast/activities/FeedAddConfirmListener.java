package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class FeedAddConfirmListener implements DialogInterface.OnClickListener {
    private CredentialsPromptRunnable parent;
    FeedAddConfirmListener(CredentialsPromptRunnable parent) {
        this.parent = parent;
    }

    /**
     * Confirming reaches the FeedAdd activity through parent.parent.host; the button index is
     * ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        parent.parent.owner.activity.addAllSearchResults();
    }
}
