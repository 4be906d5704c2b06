/*
 * Stand-in for the banner view of an old ads library (kept under its obfuscated names): a plain view that
 * shows a placeholder banner. No ad service is asked; a load succeeds while a network is connected and
 * fails with a network error otherwise, answering the listener on the main thread as the library did.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements b {

	private final String adUnitId;
	private e listener;

	public AdView(Activity activity, g size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
	}

	/** sets the listener told about each load */
	public void a(e adListener) {
		listener = adListener;
	}

	/** loads an ad for the request */
	public void a(d request) {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		final boolean connected = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (connected) {
					setText("Advertisement (" + adUnitId + ")");
					if (listener != null) {
						listener.a(AdView.this);
					}
				} else if (listener != null) {
					listener.a(c.NETWORK_ERROR);
				}
			}
		});
	}
}
