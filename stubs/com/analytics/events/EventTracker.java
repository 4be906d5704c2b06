/* Stand-in for an analytics library's event tracker: events are written to Android's log instead of being sent anywhere. */
package com.analytics.events;

import android.util.Log;

import java.util.Map;

public final class EventTracker {

	private static final String TAG = "EventTracker";

	/** logs an event with its parameters */
	public static void logEvent(String event, Map params) {
		Log.i(TAG, event + " " + params);
	}
}
