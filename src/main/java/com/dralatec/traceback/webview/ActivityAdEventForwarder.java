package com.dralatec.traceback.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

/**
 * Forwards ad events originating from an {@link com.dralatec.traceback.IActivityAdListener}
 * object to its assigned event originating agent.
 */
final class ActivityAdEventForwarder
	implements IActivityAdListener
{
	/**
	 * The ad event originating agent.
	 */
	private ConnectorAdsHandler agent;

	/**
	 * The ad placement for which events will be forwarded.
	 */
	private String adPlacement;

	/**
	 * A convenience constructor.
	 *
	 * @param agent       the ad event originating agent
	 * @param adPlacement the ad placement for which events will be forwarded
	 * @see #agent
	 * @see #adPlacement
	 */
	ActivityAdEventForwarder(ConnectorAdsHandler agent, String adPlacement) {
		// The placement is fixed per instance and attached to every event this forwarder sends.
		this.agent = agent;
		this.adPlacement = adPlacement;
	}

	/**
	 * Forwards the ad click event.
	 */
	@Override
	public final void onAdClicked(
		JSONObject ad,
		Object view,
		Object event,
		Object activity
	) {
		// Each cast throws ClassCastException on a wrong argument type, so nothing is forwarded in
		// that case; a null passes either cast.
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		// Clicks carry their event object as extra data, so they use the with-extra call; events
		// without one use the plain call.
		agent.forwardAdEventWithExtra(agent.EVENT_INTG_AD_CLICKED, adPlacement, ad, v, event, a);
	}

	/**
	 * Forwards the ad click from JavaScript event as an ad click event.
	 */
	@Override
	public final void onAdClickedFromJs(
		JSONObject ad,
		Object view,
		Object event,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		// A JavaScript click is sent under the same event name as a native click, so the name
		// alone does not tell them apart.
		agent.forwardAdEventWithExtra(agent.EVENT_INTG_AD_CLICKED, adPlacement, ad, v, event, a);
	}

	/**
	 * Forwards the ad close event.
	 */
	@Override
	public final void onAdClosed(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		// Close, display, attach and custom events have no extra argument and go through the plain
		// forwarding call.
		agent.forwardAdEvent(agent.EVENT_INTG_AD_CLOSED, adPlacement, ad, v, a);
	}

	/**
	 * Forwards the ad display event.
	 */
	@Override
	public final void onAdDisplayed(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		agent.forwardAdEvent(agent.EVENT_INTG_AD_DISPLAYED, adPlacement, ad, v, a);
	}

	/**
	 * Forwards the extra ad display event.
	 */
	@Override
	public final void onAdDisplayedExtra(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		agent.forwardAdEvent(agent.EVENT_INTG_AD_DISPLAYED_EXTRA, adPlacement, ad, v, a);
	}

	/**
	 * Forwards the custom event.
	 */
	@Override
	public final void onCustomEvent(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		agent.forwardAdEvent(agent.EVENT_CUSTOM, adPlacement, ad, v, a);
	}

	/**
	 * Forwards the ad view attach event.
	 */
	@Override
	public final void onViewAttached(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		agent.forwardAdEvent(agent.EVENT_INTG_WEBVIEW_ATTACHED, adPlacement, ad, v, a);
	}

	/**
	 * Forwards the web chrome client event.
	 */
	@Override
	public final void onWebChromeClientEvent(
		JSONObject ad,
		Object view,
		Object eventData,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		// The chrome client data rides as the extra argument, the same way the click event object
		// does.
		agent.forwardAdEventWithExtra(agent.EVENT_WEB_CHROME_CLIENT, adPlacement, ad, v, eventData, a);
	}
}
