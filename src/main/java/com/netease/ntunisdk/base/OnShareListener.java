/*
 * Callback telling whether a share succeeded; SdkBase stores the failure text before calling it.
 */
package com.netease.ntunisdk.base;

public interface OnShareListener {
    /** The reason of a failure is in the NT_CALLBACK_MESSAGE property. */
    void onShareFinished(boolean result);
}
