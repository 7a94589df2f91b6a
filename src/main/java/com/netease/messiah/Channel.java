/*
 * Routes the channel SDK to and from native code. The activity calls preinitialize so SdkMgr
 * builds the SDK, then initialize, which publishes this object, registers the class natively,
 * subscribes it to login, logout, order and exit results and starts the SDK's init; each result
 * callback logs and hands its values to the matching native function. The lifecycle methods
 * forward activity events to whatever SDK SdkMgr holds at that moment, so preinitialize must have
 * run first.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The activity's bridge to the channel SDK: hands it the activity's events and reports its
 * results (init, login, logout, order check, exit) to native code.
 */
public class Channel implements OnFinishInitListener, OnLoginDoneListener, OnLogoutDoneListener,
        OnOrderCheckListener, OnExitListener {
    private static final String TAG = "Messiah Channel";
    public static Channel instance = null;
    private Activity m_activity;

    // Native functions
    public static native void NativeRegisterClass();

    /** code is 0 when the SDK is ready. */
    public static native void NativeOnFinishInit(int code);

    public static native void NativeOnLoginDone(int code);

    public static native void NativeOnLogoutDone(int code);

    /** status is 2 when paid, 3 when failed (reason says why). */
    public static native void NativeOnOrderCheckDone(String orderId, int status, String reason);

    /** code is 0 when the player chose to leave, 1 when the exit view could not be shown. */
    public static native void NativeOnExit(int code);

    static {
        System.loadLibrary("Game");
    }

    public Channel(Activity activity) {
        m_activity = activity;
    }

    public static Channel getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    /** Creates the channel SDK for the activity. */
    public void preinitialize() {
        SdkMgr.init(m_activity);
    }

    public void initialize() {
        // Set before any SDK call, so native code that reaches getInstance from a callback already
        // finds this object.
        instance = this;
        NativeRegisterClass();
        SdkBase sdk = SdkMgr.getInst();
        // Callback type 1 makes SdkBase run these results on the UI thread when its context is an
        // activity; otherwise they run on the thread that reports them.
        sdk.setLoginListener(this, 1);
        sdk.setLogoutListener(this, 1);
        sdk.setOrderListener(this, 1);
        sdk.setExitListener(this, 1);
        // The listeners are set before init, since SdkBase drops any result that arrives while its
        // listener is still null.
        sdk.init(this);
    }

    @Override
    public void finishInit(int code) {
        Log.d(TAG, "finishInit: " + code);
        NativeOnFinishInit(code);
    }

    @Override
    public void loginDone(int code) {
        Log.d(TAG, "loginDone: " + code);
        NativeOnLoginDone(code);
    }

    @Override
    public void logoutDone(int code) {
        Log.d(TAG, "logoutDone: " + code);
        NativeOnLogoutDone(code);
    }

    @Override
    public void orderCheckDone(OrderInfo order) {
        Log.d(TAG, "orderCheckDone: " + order);
        // The order's id, status and failure reason go to native code as three plain values; the
        // OrderInfo object itself stays in Java.
        NativeOnOrderCheckDone(order.getOrderId(), order.getOrderStatus(), order.getOrderErrReason());
    }

    @Override
    public void exitApp() {
        Log.d(TAG, "exitApp");
        // Both exit outcomes share NativeOnExit: 0 here and 1 when the exit view fails, so native
        // code tells them apart by the code alone.
        NativeOnExit(0);
    }

    @Override
    public void onOpenExitViewFailed() {
        Log.d(TAG, "onOpenExitViewFailed");
        NativeOnExit(1);
    }

    /** "" when the ad service has no id for this device. */
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(m_activity);
            // A null id becomes "", so callers see one empty marker for no id, the same value the
            // catch below returns for any failure.
            return info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            Log.d(TAG, "getAdvertisingId: " + e);
            return "";
        }
    }

    // Activity events, handed to the SDK
    public void onPause() {
        // Each lifecycle forward calls SdkMgr.getInst() anew, so it reaches whichever SDK is
        // current, and throws NullPointerException if SdkMgr.init has not run.
        SdkMgr.getInst().sdkOnPause();
    }

    public void onResume() {
        SdkMgr.getInst().sdkOnResume();
    }

    public void onStart() {
        SdkMgr.getInst().sdkOnStart();
    }

    public void onRestart() {
        SdkMgr.getInst().sdkOnRestart();
    }

    public void onStop() {
        SdkMgr.getInst().sdkOnStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
    }

    public void onConfigurationChanged(Configuration config) {
        SdkMgr.getInst().handleOnConfigurationChanged(config);
    }

    public void onNewIntent(Intent intent) {
        SdkMgr.getInst().handleOnNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        SdkMgr.getInst().handleOnSaveInstanceState(outState);
    }

    public void onBackPressed() {
        SdkMgr.getInst().handleOnBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
