package com.welnorex.android.acast.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
    private Flipboard activity;

    WebProgressClient(Flipboard activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(WebView view, int progress) {
        // Scales WebView progress by 1000 before passing it on; 42 becomes 42000.
        activity.setProgress(progress * 1000);
    }

}
