/*
 * Makes an InsightAR reachable from native code: the Game library loads with the class, and
 * initialize publishes the object through instance before registering the class natively. The
 * activity is held statically, so each new InsightAR replaces it for all.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

public class InsightAR {
    private static Activity m_activity = null;
    public static InsightAR instance = null;

    static {
        System.loadLibrary("Game");
    }

    public static InsightAR getInstance()
    {
        Log.d("Messiah InsightAR", "getInstance");
        if (instance == null)
        {
            Log.d("Messiah InsightAR", "instance is null");
        }
        return instance;
    }

    public InsightAR(Activity activity)
    {
        m_activity = activity;
    }

    public void initialize()
    {
        // getInstance returns null until this runs.
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
