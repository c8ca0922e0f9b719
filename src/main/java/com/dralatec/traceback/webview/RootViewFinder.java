/*
 * Climbs from a WebView through its View parents and returns the topmost one. A detached WebView
 * returns itself.
 */
package com.dralatec.traceback.webview;

import android.view.View;
import android.webkit.WebView;

final class RootViewFinder extends WebAdController {
    RootViewFinder() {
    }

    @Override
    final Object createViewHolder(WebView webView) {
        View root = webView;
        while (root.getParent() instanceof View) {
            root = ((View) root.getParent());
        }
        return root;
    }
}
