/*
 * Makes a Record reachable from native code: the Game library loads with the class, and initialize
 * publishes the object through instance before registering the class natively. The activity is
 * static, so each new Record replaces it.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

public class Record {
    private static Activity m_activity = null;
    public static Record instance = null;

    static {
        System.loadLibrary("Game");
    }

    public static Record getInstance()
    {
        Log.d("Messiah Record", "getInstance");
        if (instance == null)
        {
            Log.d("Messiah Record", "instance is null");
        }
        return instance;
    }

    public Record(Activity activity)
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
