/*
 * Uses the Activity found for a WebView as its view holder.
 */
package com.dralatec.traceback.webview;

import android.webkit.WebView;

final class WebViewAdapter extends WebAdController {

    @Override
    final Object createViewHolder(WebView sender) {
        return ViewFinder.getActivity(sender);
    }
}
