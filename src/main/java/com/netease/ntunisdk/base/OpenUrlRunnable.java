/*
 * Asks the WebViewProxy to open a URL, and when access$600 rejects the returned status, logs the
 * URL and status and sends a close call with "error".
 */
package com.netease.ntunisdk.base;

class OpenUrlRunnable implements Runnable {
    final WebViewProxy$2 outer;
    final String url;

    OpenUrlRunnable(WebViewProxy$2 outer, String url) {
        this.outer = outer;
        this.url = url;
    }

    public void run() {
        int status = WebViewProxy.access$500(outer.webViewProxy, this.url);
        if (!WebViewProxy.access$600(outer.webViewProxy, status)) {
            UniSdkUtils.e(WebViewProxy.access$400(), "fail to open url:" + this.url + ", status:" + status);
            // A new CallbackInterface is built on the proxy only to issue this close call.
            outer.webViewProxy.new CallbackInterface().nativeCall("close", "error");
        }
    }
}
