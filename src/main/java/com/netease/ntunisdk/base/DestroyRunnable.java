/*
 * Destroys and cancels two objects held by a WebViewProxy, then passes null for both through its
 * accessors.
 */
package com.netease.ntunisdk.base;

class DestroyRunnable implements Runnable {
    final WebViewProxy webViewProxy;

    DestroyRunnable(WebViewProxy webViewProxy) {
        this.webViewProxy = webViewProxy;
    }

    public void run() {
        // Locking on the WebViewProxy class serializes this teardown with any other code that
        // locks the same class.
        synchronized (WebViewProxy.class) {
            if (WebViewProxy.access$900(this.webViewProxy)) {
                WebViewProxy.access$000(this.webViewProxy).destroy();
                WebViewProxy.access$700(this.webViewProxy).cancel();
                WebViewProxy.access$002(this.webViewProxy, null);
                WebViewProxy.access$702(this.webViewProxy, null);
            }
        }
    }
}
