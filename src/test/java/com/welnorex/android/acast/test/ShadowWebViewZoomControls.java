/*
 * Shadow that gives WebView.getZoomControls a plain view while zoom is supported and null
 * otherwise.
 */
package com.welnorex.android.acast.test;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * getZoomControls() as the system WebView answers it (a plain view while zoom is supported, else null); Robolectric's
 * WebView shadow answers null, where Flipboard hides the controls.
 */
@Implements(WebView.class)
public class ShadowWebViewZoomControls extends ShadowWebView {

	@Implementation
	protected View getZoomControls() {
		WebView webView = (WebView) realView;
		// Creates a new View on each call, so no two calls share one.
		return webView.getSettings().supportZoom() ? new View(webView.getContext()) : null;
	}
}
