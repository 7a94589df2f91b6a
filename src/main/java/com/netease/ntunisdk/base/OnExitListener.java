/*
 * Callbacks for the two outcomes of asking the channel to show its exit view.
 */
package com.netease.ntunisdk.base;

public interface OnExitListener {
    /** The player confirmed leaving in the channel's exit view. */
    void exitApp();

    /** The channel's exit view could not be shown. */
    void onOpenExitViewFailed();
}
