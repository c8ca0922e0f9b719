/*
 * Adapts IViewAdListener callbacks, whose view and activity arrive as plain Object, into
 * ConnectorAdsHandler dispatches tagged with this bridge's source id. Each callback picks one of
 * the connector's event constants and calls either dispatchAdEvent or, for callbacks that carry an
 * extra value, dispatchAdEventWithExtra. On the way it casts view to View and activity to
 * Activity.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.view.View;

import com.dralatec.traceback.IViewAdListener;

import org.json.JSONObject;

final class ViewAdListenerBridge implements IViewAdListener {
    
    private ConnectorAdsHandler connector;
    /**
     * Passed unchanged as the source id of every event this bridge dispatches.
     */
    private String sourceId;

    ViewAdListenerBridge(ConnectorAdsHandler adsHandler, String id) {
        connector = adsHandler;
        sourceId = id;
    }
    
    @Override
    public void onAdClicked(final JSONObject data, final Object view, final Object extra,
                            final Object activity) {
        // The casts throw ClassCastException if a caller passes an object that is not a View or
        // not an Activity; null passes through as null.
        ConnectorAdsHandler.dispatchAdEventWithExtra(connector, this.connector.EVENT_INTG_AD_CLICKED, this.sourceId, data, (View) view, extra, (Activity) activity);
    }

    @Override
    public void onAdClosed(final JSONObject data, final Object view, final Object activity) {
        ConnectorAdsHandler.dispatchAdEvent(connector, this.connector.EVENT_INTG_AD_CLOSED, this.sourceId, data, (View) view, (Activity) activity);
    }

    @Override
    public void onViewAttached(final JSONObject data, final Object view, final Object activity) {
        ConnectorAdsHandler.dispatchAdEvent(connector, this.connector.EVENT_INTG_WEBVIEW_ATTACHED, this.sourceId, data, (View) view, (Activity) activity);
    }

    @Override
    public void onAdDisplayed(final JSONObject data, final Object view, final Object activity) {
        ConnectorAdsHandler.dispatchAdEvent(connector, this.connector.EVENT_INTG_AD_DISPLAYED, this.sourceId, data, (View) view, (Activity) activity);
    }

    @Override
    public void onAdDisplayedExtra(final JSONObject data, final Object view, final Object activity) {
        ConnectorAdsHandler.dispatchAdEvent(connector, this.connector.EVENT_INTG_AD_DISPLAYED_EXTRA, this.sourceId, data, (View) view, (Activity) activity);
    }

    @Override
    public void onCustomEvent(final JSONObject data, final Object view, final Object activity) {
        ConnectorAdsHandler.dispatchAdEvent(connector, this.connector.EVENT_CUSTOM, this.sourceId, data, (View) view, (Activity) activity);
    }

    @Override
    public void onAdClickedFromJs(final JSONObject data, final Object view, final Object extra,
                               final Object activity) {
        // Reports under the same EVENT_INTG_AD_CLICKED constant as onAdClicked, so clicks from
        // JavaScript and native clicks reach the connector with the same event type.
        ConnectorAdsHandler.dispatchAdEventWithExtra(this.connector, this.connector.EVENT_INTG_AD_CLICKED, this.sourceId, data, (View) view, extra, (Activity) activity);
    }

    @Override
    public void onWebChromeClientEvent(final JSONObject data, final Object view, final Object extra,
                                        final Object activity) {
        // Uses the extra-carrying dispatch so the chrome client's extra value reaches the
        // connector alongside data.
        ConnectorAdsHandler.dispatchAdEventWithExtra(this.connector, this.connector.EVENT_WEB_CHROME_CLIENT, this.sourceId, data, (View) view, extra, (Activity) activity);
    }

}
