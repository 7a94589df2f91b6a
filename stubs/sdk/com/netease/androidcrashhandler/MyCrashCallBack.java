// Stand-in for the crash reporting SDK's crash callback (com.netease.androidcrashhandler.MyCrashCallBack):
// the app's hook that AndroidCrashHandler runs on an uncaught exception, before the crash is posted.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    /** Runs on the crashing thread; it may add params or files to the default post entity. */
    void crashCallBack();
}
