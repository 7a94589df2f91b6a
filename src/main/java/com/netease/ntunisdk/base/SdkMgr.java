/*
 * Holds the process's single channel SDK: init replaces it with a new SdkUC for the given context,
 * and getInst hands that same object to every caller.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.ntunisdk.SdkUC;

public class SdkMgr {
    private static SdkBase inst = null;

    /** Makes this app's one channel SDK for the activity. */
    public static void init(Context ctx) {
        inst = new SdkUC(ctx);
    }

    /** null before init. */
    public static SdkBase getInst() {
        return inst;
    }
}
