/*
 * Mirrors a WebView's page-load progress onto the hosting activity's window progress bar, updating
 * it on each progress callback the WebView makes.
 */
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
        // Scales the WebView's 0-100 progress to the window's 0-10000; e.g. 42 becomes 4200.
        activity.setProgress(progress * 100);
    }
}
