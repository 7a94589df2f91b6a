/*
 * Error logging for the code scanner under the SDK's name tag, writing a throwable's full stack
 * trace as a single log entry.
 */
package com.netease.mpay.ps.codescanner.utils;

import android.util.Log;

import com.netease.mpay.ps.codescanner.Consts;

public class Logging {

    private static final String TAG = Consts.SDK_NAME;

    /**
     * Logs the throwable with its stack trace; a null throwable is ignored.
     */
    public static void logStackTrace(Throwable e) {
        if (e != null) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
