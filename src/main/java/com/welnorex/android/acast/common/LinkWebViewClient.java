/*
 * Sends each link the WebView would follow to AppUtils.openLink and shows load errors as a short
 * toast.
 */
package com.welnorex.android.acast.common;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkWebViewClient extends WebViewClient {
    private Activity activity;

    LinkWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppUtils.showShortToastText(activity, description);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppUtils.openLink(activity, url);
        // True tells the WebView not to load the URL itself.
        return true;
    }
}
