/*
 * Writes the app version, the exception message and the stack trace of an uncaught exception to a
 * file, then passes the exception on to the handler that was the default before install. install
 * registers one instance as the default handler for all threads.
 */
package com.welnorex.android.acast.common;

import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs crash errors to a file
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final static String logTag = CrashHandler.class.getSimpleName();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private File crashFile;

    private CrashHandler(File crashFile) {
        this.crashFile = crashFile;
        // Read before install replaces the default, so it holds the previous handler that every
        // crash is passed on to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void install(File crashFile) {
        // Install is skipped when a CrashHandler is already the default, so one crash is not
        // written twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(crashFile));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String trace = HttpUtils.stackTraceToString(ex);

        if (Logger.enabled) {
            Map<String, String> errParams = new HashMap<String, String>();
            // Caps the reported trace at 700 characters; a null trace is passed as null.
            errParams.put("TRACE", trace != null && trace.length() > 700 ? trace.substring(0, 700) : trace);
            com.a.a.e.a("U1", errParams);
        }

        try {
            FileWriter writer = new FileWriter(crashFile);
            writer.write(HttpUtils.concat(new Object[]{ACastApplication.versionName, " ", ex.getMessage()}));
            writer.write(trace);
            writer.close();
        } catch (Exception err) {
            err.getMessage();
        }

        // Runs even when writing the file failed.
        defaultHandler.uncaughtException(thread, ex);
    }
}
