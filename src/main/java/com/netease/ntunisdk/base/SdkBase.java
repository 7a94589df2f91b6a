/*
 * Shared core of a channel SDK. Subclasses implement the channel methods and report outcomes
 * through loginDone, logoutDone, checkOrderDone, exitDone and openExitViewFailed; each reads the
 * listener registered by the matching setter and, if one is set, runs it through callback, either
 * posted to the UI thread or inline. Properties and user info are plain string and integer maps
 * read with defaults, and login state is the LOGIN_STAT integer. Sharing delegates to
 * SharePlatforms and reports through the share listener after storing any failure text.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import stub.share.SharePlatforms;

/**
 * What every channel SDK shares: properties, user info, the result listeners and one do-nothing
 * hook per activity event. A channel overrides the channel methods and the hooks it needs.
 */
public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";
    /** Callback type that hands a result to the listener on the UI thread. */
    private static final int CALLBACK_UI_THREAD = 1;

    /**
     * The context given at construction; callback posts to the UI thread only when this is an
     * Activity.
     */
    protected Context myCtx;
    /**
     * Two separate maps, so a string property and an integer property may share a key without
     * clashing.
     */
    private final Map<String, String> propStr = new HashMap<String, String>();
    private final Map<String, Integer> propInt = new HashMap<String, Integer>();
    private final Map<String, String> userInfo = new HashMap<String, String>();

    /**
     * Each listener is paired with its callback type, and both are replaced together by the
     * setter; a null listener makes the matching result a no-op apart from its log line.
     */
    private OnLoginDoneListener loginListener = null;
    private int loginCbType = 0;
    private OnLogoutDoneListener logoutListener = null;
    private int logoutCbType = 0;
    private OnOrderCheckListener orderListener = null;
    private int orderCbType = 0;
    private OnExitListener exitListener = null;
    private int exitCbType = 0;
    private OnShareListener shareListener = null;
    private int shareCbType = 0;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    // channel methods
    public abstract void init(OnFinishInitListener listener);

    public abstract void setDebugMode(boolean v);

    public abstract void login();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract Map<String, String> getJfPaylMap(OrderInfo orderInfo);

    public abstract void checkOrder(OrderInfo order);

    public abstract void logout();

    public abstract void openManager();

    /** true when the channel shows an exit view of its own. */
    public abstract boolean openExitView();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    public abstract void upLoadUserInfo();

    public abstract String getUniSDKVersion();

    /**
     * The base exit only logs; a channel that needs work on exit overrides it.
     */
    public void exit() {
        UniSdkUtils.d(TAG, "exit");
    }

    // properties
    public void setPropStr(String key, String value) {
        propStr.put(key, value);
    }

    /** "" when the property is not set. */
    public String getPropStr(String key) {
        String value = propStr.get(key);
        // A missing key and a stored null both read as "".
        return value == null ? "" : value;
    }

    public void setPropInt(String key, int value) {
        propInt.put(key, value);
    }

    public int getPropInt(String key, int defaultValue) {
        Integer value = propInt.get(key);
        // The boxed value is unboxed only after the null test, so a missing key cannot throw.
        return value == null ? defaultValue : value;
    }

    public void setUserInfo(String key, String value) {
        userInfo.put(key, value);
    }

    /** "" when the engine has not given it. */
    public String getUserInfo(String key) {
        String value = userInfo.get(key);
        return value == null ? "" : value;
    }

    public boolean hasLogin() {
        // Logged in only when LOGIN_STAT is exactly 1; a missing value defaults to 0 and counts as
        // logged out.
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    /** Clears the login properties. */
    public void resetCommonProp() {
        // Removes UIN and SESSION along with LOGIN_STAT, so afterwards hasLogin is false and
        // getPropStr returns "" for both.
        propStr.remove("UIN");
        propStr.remove("SESSION");
        propInt.remove("LOGIN_STAT");
    }

    public void saveClientLog(String info, String extra) {
        UniSdkUtils.d(TAG, "clientLog: " + info + " " + extra);
    }

    // listeners and results
    public void setLoginListener(OnLoginDoneListener listener, int cbType) {
        loginListener = listener;
        loginCbType = cbType;
    }

    public void setLogoutListener(OnLogoutDoneListener listener, int cbType) {
        logoutListener = listener;
        logoutCbType = cbType;
    }

    public void setOrderListener(OnOrderCheckListener listener, int cbType) {
        orderListener = listener;
        orderCbType = cbType;
    }

    public void setExitListener(OnExitListener listener, int cbType) {
        exitListener = listener;
        exitCbType = cbType;
    }

    public void setShareListener(OnShareListener listener, int cbType) {
        shareListener = listener;
        shareCbType = cbType;
    }

    public void loginDone(final int code) {
        UniSdkUtils.d(TAG, "loginDone: " + code);
        // The listener is read once into a local, so a later setLoginListener call cannot change
        // which listener this result reaches, even when the call is posted to the UI thread.
        final OnLoginDoneListener l = loginListener;
        if (l != null) {
            callback(loginCbType, new Runnable() {
                @Override
                public void run() {
                    l.loginDone(code);
                }
            });
        }
    }

    public void logoutDone(final int code) {
        UniSdkUtils.d(TAG, "logoutDone: " + code);
        final OnLogoutDoneListener l = logoutListener;
        if (l != null) {
            callback(logoutCbType, new Runnable() {
                @Override
                public void run() {
                    l.logoutDone(code);
                }
            });
        }
    }

    /**
     * The same OrderInfo object goes to the listener, so any change the listener makes to it is
     * seen by the channel too.
     */
    public void checkOrderDone(final OrderInfo order) {
        UniSdkUtils.d(TAG, "checkOrderDone: " + order);
        final OnOrderCheckListener l = orderListener;
        if (l != null) {
            callback(orderCbType, new Runnable() {
                @Override
                public void run() {
                    l.orderCheckDone(order);
                }
            });
        }
    }

    public void exitDone() {
        UniSdkUtils.d(TAG, "exitDone");
        final OnExitListener l = exitListener;
        if (l != null) {
            callback(exitCbType, new Runnable() {
                @Override
                public void run() {
                    l.exitApp();
                }
            });
        }
    }

    /**
     * Shares the exit listener and its callback type with exitDone; only the listener method
     * called differs.
     */
    public void openExitViewFailed() {
        UniSdkUtils.d(TAG, "openExitViewFailed");
        final OnExitListener l = exitListener;
        if (l != null) {
            callback(exitCbType, new Runnable() {
                @Override
                public void run() {
                    l.onOpenExitViewFailed();
                }
            });
        }
    }

    /**
     * Private: only ntShare reports share results, always right after the share call returns.
     */
    private void shareDone(final boolean result) {
        final OnShareListener l = shareListener;
        if (l != null) {
            callback(shareCbType, new Runnable() {
                @Override
                public void run() {
                    l.onShareFinished(result);
                }
            });
        }
    }

    private void callback(int cbType, Runnable r) {
        // Type 1 with an Activity context posts the runnable through runOnUiThread, which runs it
        // at once when already on the UI thread; any other type, or a non-activity context, runs
        // it inline on the caller's thread.
        if (cbType == CALLBACK_UI_THREAD && myCtx instanceof Activity) {
            ((Activity) myCtx).runOnUiThread(r);
        } else {
            r.run();
        }
    }

    // sharing
    /** The share platform of the share's channel takes it; the reason of a failure goes to NT_CALLBACK_MESSAGE. */
    public void ntShare(ShareInfo shareInfo) {
        UniSdkUtils.d(TAG, "ntShare: " + shareInfo);
        // SharePlatforms' null return is treated as success and anything else as failure text; the
        // text is stored before the listener runs so it can read NT_CALLBACK_MESSAGE, and success
        // resets the property to "".
        String failure = SharePlatforms.share(myCtx, shareInfo);
        setPropStr("NT_CALLBACK_MESSAGE", failure == null ? "" : failure);
        shareDone(failure == null);
    }

    /** Whether the app of the named platform is installed. */
    public boolean ntHasPlatform(String name) {
        return SharePlatforms.isInstalled(myCtx, name);
    }

    // activity events (nothing unless a channel overrides them)
    public void sdkOnPause() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnStop() {
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
    }

    public void handleOnConfigurationChanged(Configuration config) {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnSaveInstanceState(Bundle outState) {
    }

    public void handleOnBackPressed() {
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
