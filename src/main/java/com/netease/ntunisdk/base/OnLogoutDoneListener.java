/*
 * Callback carrying the result code of a channel logout.
 */
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    /** code is 0 on success. */
    void logoutDone(int code);
}
