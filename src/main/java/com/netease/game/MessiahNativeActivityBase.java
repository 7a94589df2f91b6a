package com.netease.game;

import android.app.NativeActivity;

/**
 * The activity's base: a NativeActivity whose native code is the library the manifest names as
 * android.app.lib_name ("Game").
 */
public class MessiahNativeActivityBase extends NativeActivity {
}
