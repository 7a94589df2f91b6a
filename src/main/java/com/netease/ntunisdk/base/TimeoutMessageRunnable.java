package com.netease.ntunisdk.base;

import android.os.Message;

class TimeoutMessageRunnable implements Runnable {
    final WebViewProxy$2 outer;

    TimeoutMessageRunnable(WebViewProxy$2 outer) {
        this.outer = outer;
    }

    public void run() {
        // Posts a delayed message (what = 1) tagged with the current load state
        Message msg = new Message();
        msg.arg1 = WebViewProxy.access$300(outer.webViewProxy);
        msg.what = 1;
        // arg1 holds the load state read when this runs, not when the message arrives 6000 ms
        // later.
        outer.webViewProxy.mHandler.sendMessageDelayed(msg, 6000);
    }
}
