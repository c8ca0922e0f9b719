/*
 * Adapts IWebViewAdListener, whose callbacks carry untyped Objects, to WebViewAdHandler. Each
 * method casts the view to WebView and the activity to Activity, and passes the event and any
 * extra object unchanged to the handler method of the same name. An argument of another type
 * throws ClassCastException before the handler is reached, while null passes through the casts.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IWebViewAdListener;

import org.json.JSONObject;

final class WebViewAdHandlerListener implements IWebViewAdListener {
    /**
     * Set once in the constructor; every callback goes to this handler.
     */
    private WebViewAdHandler handler;

    WebViewAdHandlerListener(WebViewAdHandler adHandler) {
        handler = adHandler;
    }

    @Override
    public final void onAdClicked(JSONObject event, Object view, Object extra, Object activity) {
        handler.onAdClicked(event, ((WebView) view), extra, ((Activity) activity));
    }

    @Override
    public final void onAdClickedFromJs(JSONObject event, Object view, Object extra, Object activity) {
        handler.onAdClickedFromJs(event, ((WebView) view), extra, ((Activity) activity));
    }

    @Override
    public final void onAdClosed(JSONObject event, Object view, Object activity) {
        handler.onAdClosed(event, ((WebView) view), ((Activity) activity));
    }

    @Override
    public final void onAdDisplayed(JSONObject event, Object view, Object activity) {
        handler.onAdDisplayed(event, ((WebView) view), ((Activity) activity));
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject event, Object view, Object activity) {
        handler.onAdDisplayedExtra(event, ((WebView) view), ((Activity) activity));
    }

    @Override
    public final void onCustomEvent(JSONObject event, Object view, Object activity) {
        handler.onCustomEvent(event, ((WebView) view), ((Activity) activity));
    }

    @Override
    public final void onViewAttached(JSONObject event, Object view, Object activity) {
        handler.onViewAttached(event, ((WebView) view), ((Activity) activity));
    }

    /**
     * The extra object is forwarded uncast, as in the two click callbacks.
     */
    @Override
    public final void onWebChromeClientEvent(JSONObject event, Object view, Object extra, Object activity) {
        handler.onWebChromeClientEvent(event, ((WebView) view), extra, ((Activity) activity));
    }
}
