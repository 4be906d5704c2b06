/*
 * Shows each WebView load error's description as a short toast on the Flipboard activity.
 */
package com.welnorex.android.acast.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnorex.android.acast.common.AppUtils;

final class WebErrorClient extends WebViewClient {
  private Flipboard activity;

  WebErrorClient(Flipboard activity) {
    this.activity = activity;
  }

  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    AppUtils.showShortToastText(activity, description);
  }
}
