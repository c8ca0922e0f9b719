/*
 * Receives key and value pairs from the WebView's JavaScript and hands each to the main thread for
 * callback delivery.
 */
package com.dralatec.traceback.webview;

import android.webkit.JavascriptInterface;

final class ResultInterface {
	final JsBridge bridge;

	ResultInterface(JsBridge bridge) {
		this.bridge = bridge;
	}

	@JavascriptInterface
	public final void returnResultToJava(String key, String encodedValue) {
		// WebView calls this off the main thread, so posting keeps pending-callback lookups on the
		// main thread.
		bridge.runOnMainThread(new ResultRunnable(this, key, encodedValue));
	}
}
