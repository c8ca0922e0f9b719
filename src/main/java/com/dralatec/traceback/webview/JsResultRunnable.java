/*
 * Deferred delivery of one JavaScript result string to the callback held by a JsCallbackBridge,
 * posted from that bridge's onResult.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

final class JsResultRunnable extends SafeRunnable {

    private JsCallbackBridge outer;
    private String result;

    JsResultRunnable(JsCallbackBridge bridge, String text) {
        outer = bridge;
        result = text;
    }

    @Override
    public void safeRun() {
        outer.callback.onResult(result);
    }

}
