/*
 * Wraps a JsCallback so results and errors are not delivered on the calling thread; each is
 * wrapped in a runnable and posted through the connector's postOnConnectorThread, which later
 * calls the wrapped callback.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;

final class JsCallbackBridge implements JsCallback {

    private ConnectorAdsHandler connector;
    /**
     * Package-visible so JsResultRunnable and JsErrorRunnable can reach the wrapped callback when
     * they run.
     */
    final JsCallback callback;

    JsCallbackBridge(ConnectorAdsHandler adsHandler, JsCallback jsCallback) {
        connector = adsHandler;
        callback = jsCallback;
    }

    @Override
    public void onResult(final String result) {
        this.connector.postOnConnectorThread(new JsResultRunnable(this, result));
    }

    @Override
    public void onError(final String errorMessage) {
        this.connector.postOnConnectorThread(new JsErrorRunnable(this, errorMessage));
    }

}
