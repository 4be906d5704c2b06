/*
 * Stand-in for an obfuscated analytics library (com.a.a.e): session start and end and events are written to
 * Android's log instead of being sent anywhere.
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class e {

	private static final String TAG = "Analytics";

	/** a setting of the library called before the session starts; nothing to set in the log */
	public static void a() {
	}

	/** a setting of the library called before the session starts; nothing to set in the log */
	public static void b() {
	}

	/** starts a session */
	public static void a(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getPackageName());
	}

	/** ends a session */
	public static void a(Context context) {
		Log.i(TAG, "session end: " + context.getPackageName());
	}

	/** logs an event with its parameters */
	public static void a(String event, Map<String, String> params) {
		Log.i(TAG, event + " " + params);
	}
}
