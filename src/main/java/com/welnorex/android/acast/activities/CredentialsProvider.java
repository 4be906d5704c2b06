package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.podcast.StringArraySource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Returns whatever the callback has stored once the user answers the login dialog (or after 120 s,
 * the connection timeout). An unset reference yields null for that slot.
 */
final class CredentialsProvider implements StringArraySource {

    private OpmlUrlImportTask parent;

    CredentialsProvider(OpmlUrlImportTask parent) {
        this.parent = parent;
    }

    /** Counted down by StringPairCallback when the user has answered the login dialog. */
    CountDownLatch answered;

    @Override
    public final String[] getValues() {
        final AtomicReference userName = new AtomicReference();
        final AtomicReference password = new AtomicReference();
        answered = new CountDownLatch(1);

        // Shown on the UI thread and waited for here, on the worker, until the user answers.
        this.parent.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showLoginDialog(parent.owner.activity, R.string.credentials,
                        R.string.credentials, "", new StringPairCallback(CredentialsProvider.this, userName, password));
            }
        });
        try {
            answered.await(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return new String[] {
                (String) userName.get(), (String) password.get()
        };
    }
}
