/*
 * Process-wide flags and checks for the AR camera code: whether a permission is granted to this
 * process, and a one-time load of the AR native library that records its success in
 * isLibraryLoaded.
 */
package com.netease.insightar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Device checks for the AR camera code.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /** The AR app key's check. Nothing here sets it, so the camera stays closed without a key. */
    public static boolean isA = false;

    /** The AR native library is loaded. */
    public static boolean isLibraryLoaded = false;

    public static boolean isPermissionGranted(Context context, String permission) {
        // A null context gives false rather than throwing, and the check is made for this
        // process's own pid and uid.
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Loads the AR native library, which holds CameraInterface's native callbacks, once. */
    public static synchronized void LoadSharedLibrary() {
        if (isLibraryLoaded) {
            return;
        }
        try {
            System.loadLibrary("insightar");
            isLibraryLoaded = true;
            LogUtil.i(TAG, "-ar- loaded library insightar");
        } catch (Throwable e) {
            LogUtil.e(TAG, "-ar- load library insightar failed: " + e);
        }
    }
}
