// Stand-in for the crash reporting SDK's entry point (com.netease.androidcrashhandler.AndroidCrashHandler):
// keeps the engine and resource versions, and startCrashHandle installs an uncaught-exception handler
// that runs the app's callback, posts the crash with its identity and then hands the exception to
// the handler that was there before (on a device, the system's, which ends the process).
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AndroidCrashHandler";
    private static AndroidCrashHandler instance = null;

    private final MyNetworkUtils networkUtils = new MyNetworkUtils(this);
    private volatile MyCrashCallBack callBack = null;
    private volatile String crashIdentity = UUID.randomUUID().toString();
    private volatile String engineVersion = "";
    private volatile String resVersion = "";
    private Thread.UncaughtExceptionHandler previous = null;

    private AndroidCrashHandler() {
    }

    public static synchronized AndroidCrashHandler getInstance() {
        if (instance == null) instance = new AndroidCrashHandler();
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    /** The identity of the crash being handled (a new one for each crash). */
    public String getCrashIdentity() {
        return crashIdentity;
    }

    public void setEngineVersion(String version) {
        engineVersion = version == null ? "" : version;
    }

    String getEngineVersion() {
        return engineVersion;
    }

    public void setResVersion(String version) {
        resVersion = version == null ? "" : version;
    }

    String getResVersion() {
        return resVersion;
    }

    public synchronized void startCrashHandle(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        DeviceInfo.getInstance().setContext(context);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        Log.d(TAG, "crash handler started");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        crashIdentity = UUID.randomUUID().toString();
        Log.e(TAG, "uncaught exception in " + thread.getName() + ", crash " + crashIdentity, e);
        try {
            MyCrashCallBack cb = callBack;
            if (cb != null) cb.crashCallBack();
        } catch (Throwable t) {
            Log.w(TAG, "crash callback failed: " + t);
        }
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        MyPostEntity report = networkUtils.prepare(networkUtils.getDefaultPostEntity());
        report.setParam("identify", crashIdentity);
        report.setParam("error_type", "JAVA_CRASH");
        report.setFile(trace.toString(), crashIdentity + ".crash", "text/plain");
        networkUtils.send(report);
        Thread.UncaughtExceptionHandler next;
        synchronized (this) {
            next = previous;
        }
        if (next != null) next.uncaughtException(thread, e);
    }
}
