package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.podcast.StringArraySource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Returns whatever the callback has stored by the time showLoginDialog returns. An unset reference
 * yields null for that slot.
 */
final class CredentialsProvider implements StringArraySource {

    private ImportTask2 parent;

    CredentialsProvider(ImportTask2 parent) {
        this.parent = parent;
    }

    @Override
    public final String[] getValues() {
        AtomicReference userName = new AtomicReference();
        AtomicReference password = new AtomicReference();

        AppUtils.showLoginDialog(this.parent.owner.activity, R.string.credentials,
                R.string.credentials, "", new StringPairCallback(this, userName, password));

        return new String[] {
                (String) userName.get(), (String) password.get()
        };
    }
}
