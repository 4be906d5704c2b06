/*
 * Passes WebView page-load progress to the Flipboard activity's window progress indicator.
 */
package com.welnorex.android.acast.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
    private Flipboard activity;

    WebProgressClient(Flipboard activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(WebView view, int progress) {
        // Scales WebView progress (0 to 100) to the window's 0 to 10000; 42 becomes 4200.
        activity.setProgress(progress * 100);
    }

}
