/*
 * Native-facing photo helper: the Game library loads with the class, initialize publishes the
 * object through instance and registers it natively, and initPath records the folder for its
 * files. The activity and folder are static, shared by every Photo; onActivityResult claims only
 * results carrying REQUEST_PHOTO, which lets the activity pass any other request on.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Photo {
    private static final String TAG = "Messiah Photo";
    /** The request code of the activities Photo starts; any other result is not Photo's. */
    public static final int REQUEST_PHOTO = 0x5048;
    private static Activity m_activity = null;
    private static String m_path = null;
    public static Photo instance = null;

    static {
        System.loadLibrary("Game");
    }

    public static Photo getInstance()
    {
        Log.d(TAG, "getInstance");
        if (instance == null)
        {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public Photo(Activity activity)
    {
        m_activity = activity;
    }

    public void initialize()
    {
        // getInstance returns null until this runs.
        instance = this;
        NativeRegisterClass();
    }

    /** The folder Photo's files go to: the app file directory the activity chose. */
    public static void initPath(String path)
    {
        Log.d(TAG, "initPath " + path);
        m_path = path;
    }

    /** True only for the result of a request that Photo itself made. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the request code is compared; resultCode and data are never read, so a cancelled
        // request is claimed too.
        return requestCode == REQUEST_PHOTO;
    }

    public static native void NativeRegisterClass();
}
