/*
 * Callback carrying the result code of a channel login.
 */
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
    /** code is 0 on success. */
    void loginDone(int code);
}
