/*
 * Thin pass-through logger: each level method forwards tag and message unchanged to the matching
 * android.util.Log call, so output and filtering follow the platform's log levels.
 */
package com.netease.insightar.utils;

import android.util.Log;

/**
 * Log front end for the AR camera code: each call goes to android.util.Log with the same tag and
 * message.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
