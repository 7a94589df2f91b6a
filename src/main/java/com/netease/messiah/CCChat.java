/*
 * Makes a CCChat reachable from native code: the Game library loads with the class, and initialize
 * publishes the object through instance before registering the class natively. The activity sits
 * in a static field, so each new CCChat replaces it for all.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

public class CCChat {
    private static Activity m_activity = null;
    public static CCChat instance = null;

    static {
        System.loadLibrary("Game");
    }

    public static CCChat getInstance()
    {
        Log.d("Messiah CCChat", "getInstance");
        if (instance == null)
        {
            Log.d("Messiah CCChat", "instance is null");
        }
        return instance;
    }

    public CCChat(Activity activity)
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
