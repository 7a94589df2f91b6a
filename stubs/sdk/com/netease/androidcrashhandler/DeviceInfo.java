// Stand-in for the crash reporting SDK's device facts (com.netease.androidcrashhandler.DeviceInfo):
// read from android.os.Build and, once a context is known, from the app's package and display.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {
    private static DeviceInfo instance = null;
    private volatile Context context = null;

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) instance = new DeviceInfo();
        return instance;
    }

    void setContext(Context context) {
        if (context != null) this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The facts as "key=value" pairs joined by ';'. */
    public String getDeviceInfoStr(Context context) {
        setContext(context);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : getDeviceInfo().entrySet()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        info.put("brand", String.valueOf(Build.BRAND));
        info.put("model", String.valueOf(Build.MODEL));
        info.put("device", String.valueOf(Build.DEVICE));
        info.put("hardware", String.valueOf(Build.HARDWARE));
        info.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        info.put("locale", Locale.getDefault().toString());
        Context ctx = context;
        if (ctx != null) {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            info.put("density", String.valueOf(dm.densityDpi));
            info.put("package", ctx.getPackageName());
            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                info.put("app_version", String.valueOf(pi.versionName));
            } catch (Exception e) {
                info.put("app_version", "");
            }
        }
        return info;
    }
}
