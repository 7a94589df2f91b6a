/*
 * Makes a Push reachable from native code: the Game library loads with the class, and initialize
 * publishes the object through instance before registering the class natively. The activity is
 * static, so each new Push replaces it.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

public class Push {
    private static Activity m_activity = null;
    public static Push instance = null;

    static {
        System.loadLibrary("Game");
    }

    public static Push getInstance()
    {
        Log.d("Messiah Push", "getInstance");
        if (instance == null)
        {
            Log.d("Messiah Push", "instance is null");
        }
        return instance;
    }

    public Push(Activity activity)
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
