/*
 * Callback the channel SDK makes once its init finishes, with a result code.
 */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    /** code is 0 when the channel SDK is ready. */
    void finishInit(int code);
}
