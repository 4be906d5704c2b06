/*
 * Forwards messages to Android's Log at debug, info, warning and error levels, and holds a static
 * enabled flag. The warn and error methods append an empty string, so a null message logs as the
 * text null, while info drops a null message.
 */
package com.welnorex.android.acast.common;

import android.util.Log;

public final class Logger {

    // Read by CrashHandler to decide whether crash traces are reported
    public static boolean enabled = true;

    public static void debug(String logTag, String message) {
        Log.d(logTag, message);
    }

    public static void infoWithThrowable(String logTag, String message, Throwable thr) {
        Log.i(logTag, message, thr);
    }

    /**
     * Each argument in turn replaces the first remaining {} marker, so "a {} b {}" with 1, 2 gives
     * "a 1 b 2". If replaceFirst throws, the error is logged and the partly filled text is still
     * logged.
     */
    public static void debugFormat(String logTag, String message, Object... formatArgs) {
        String formattedMsg = message;
        try {
            for (Object arg : formatArgs) {
                formattedMsg = formattedMsg.replaceFirst("\\{\\}", arg + "");
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
        Log.d(logTag, formattedMsg);
    }

    public static void info(String logTag, String message) {
        if (message != null) {
            Log.i(logTag, message);
        }
    }

    public static void warnWithThrowable(String logTag, String message, Throwable thr) {
        Log.w(logTag, message + "", thr);
    }

    public static void warn(String logTag, String message) {
        Log.w(logTag, message + "");
    }

    public static void errorWithThrowable(String logTag, String message, Throwable thr) {
        Log.e(logTag, message + "", thr);
    }

    public static void error(String logTag, String message) {
        Log.e(logTag, message + "");
    }
}
