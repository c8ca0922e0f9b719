/*
 * Deferred delivery of one JavaScript error message to the callback held by a JsCallbackBridge,
 * posted from that bridge's onError.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

final class JsErrorRunnable extends SafeRunnable {

    private JsCallbackBridge outer;
    private String message;

    JsErrorRunnable(JsCallbackBridge bridge, String text) {
        outer = bridge;
        message = text;
    }

    @Override
    public void safeRun() {
        outer.callback.onError(message);
    }

}
