/*
 * Callback that hands back an order once the channel has checked it.
 */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    /** The order carries its status and, on failure, the reason. */
    void orderCheckDone(OrderInfo order);
}
