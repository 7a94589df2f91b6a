/*
 * Holds a process-wide application context and package name for looking up resource ids by name.
 * init() creates the single instance under a class lock, and the constructor stores both values
 * into static fields. The private getIdentifier() reads those fields and returns 0 when the lookup
 * throws.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.content.Context;

import com.netease.mpay.ps.codescanner.utils.Logging;

public class RIdentifier {

    private static RIdentifier mInstance;

    /**
     * Only the first call has any effect. If that call passes null, the fields stay null, and
     * later calls cannot set them.
     */
    public static void init(Context context) {
        synchronized (RIdentifier.class) {
            if (mInstance == null) {
                mInstance = new RIdentifier(context);
            }
        }
    }

    private RIdentifier(Context context) {
        if (context != null) {
            // The application context is kept instead of the given one, so holding it in a static
            // field does not keep an activity alive.
            mContext = context.getApplicationContext();
            mPackageName = context.getPackageName();
        }
    }

    private static final int getIdentifier(String name, String def_type) {
        try {
            return mContext.getResources().getIdentifier(name, def_type, mPackageName);
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }

        // 0 is also returned when init() was never run, because the null context makes the call
        // throw.
        return 0;
    }

    private static Context mContext;
    private static String mPackageName;

    public static final class anim {
    }

    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class menu {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class styleable {
    }
}
