/*
 * Sends every message to android.util.Log under one fixed tag and turns any object, null included,
 * into text with String.valueOf. The long-named methods only forward to the one-letter ones: log
 * goes to debug level and logDetail goes to verbose.
 */
package com.jaltalor.common;

import android.util.Log;

/**
 * 日志（各级别转给 android.util.Log）
 */
public final class LogUtils {
    private static final String TAG = "jaltalor";

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void verbose(Object msg) {
        v(msg);
    }

    public static void debug(Object msg) {
        d(msg);
    }

    public static void info(Object msg) {
        i(msg);
    }

    public static void warn(Object msg) {
        w(msg);
    }

    public static void error(Object msg) {
        e(msg);
    }

    public static void log(Object msg) {
        d(msg);
    }

    public static void logDetail(Object msg) {
        v(msg);
    }

    /**
     * Uses the throwable's text as the message and also logs its stack trace.
     */
    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
