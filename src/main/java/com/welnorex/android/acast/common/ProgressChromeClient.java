package com.welnorex.android.acast.common;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    private Activity activity;

    ProgressChromeClient(Activity activity) { 
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Scales the WebView's progress by 1000 before passing it on; e.g. 42 becomes 42000.
        activity.setProgress(progress * 1000);
    }
}
