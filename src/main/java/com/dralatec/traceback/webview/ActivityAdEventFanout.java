package com.dralatec.traceback.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

/**
 * Passes ad events to a primary {@link com.dralatec.traceback.IActivityAdListener}
 * object right away and to a secondary one on the connector thread.
 */
final class ActivityAdEventFanout
	implements IActivityAdListener
{
	/**
	 * The primary {@link IActivityAdListener} object to which events are
	 * passed on the calling thread.
	 */
	private IActivityAdListener primaryListener;

	/**
	 * The secondary {@link IActivityAdListener} object to which events on the
	 * connector thread will be delegated.
	 */
	private IActivityAdListener secondaryListener;

	/**
	 * The connector instance which runs the secondary calls.
	 */
	private ConnectorAdsHandler agent;

	/**
	 * A convenience constructor.
	 *
	 * @param agent             the connector instance
	 * @param primaryListener   the primary {@link IActivityAdListener} object
	 * @param secondaryListener the secondary {@link IActivityAdListener}
	 *                          object
	 * @see #primaryListener
	 * @see #secondaryListener
	 */
	ActivityAdEventFanout(
		ConnectorAdsHandler agent,
		IActivityAdListener primaryListener,
		IActivityAdListener secondaryListener
	) {
		// Nothing is checked here; a null agent or primary listener fails only when the first
		// event arrives.
		this.agent = agent;
		this.primaryListener = primaryListener;
		this.secondaryListener = secondaryListener;
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdClicked(
		JSONObject ad,
		Object view,
		Object event,
		Object activity
	) {
		// Each cast throws ClassCastException if the argument has the wrong type, before any
		// listener is called; a null passes either cast.
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		// The primary listener runs first, on the calling thread; if it throws, the secondary call
		// is never scheduled.
		primaryListener.onAdClicked(ad, v, event, a);
		// A new event instance is made for every call, so queued secondary calls never share one.
		ConnectorAdsHandler.AdClickedEvent clickedEvent = agent.new AdClickedEvent<>();
		// The secondary listener receives the already cast view and activity along with the
		// untouched event object.
		agent.runOnConnectorThread(new AdClickedRunnable(clickedEvent, secondaryListener, ad, v, event, a));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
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
		primaryListener.onAdClickedFromJs(ad, v, event, a);
		ConnectorAdsHandler.AdClickedFromJsEvent clickedFromJsEvent = agent.new AdClickedFromJsEvent<>();
		// The JavaScript click keeps its own event type and runnable here rather than being folded
		// into the plain click.
		agent.runOnConnectorThread(new AdClickedFromJsRunnable(clickedFromJsEvent, secondaryListener, ad, v, event, a));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdClosed(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		primaryListener.onAdClosed(ad, v, a);
		ConnectorAdsHandler.AdClosedEvent closedEvent = agent.new AdClosedEvent<>();
		agent.runOnConnectorThread(new AdClosedRunnable(closedEvent, secondaryListener, ad, v, a));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdDisplayed(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		primaryListener.onAdDisplayed(ad, v, a);
		ConnectorAdsHandler.AdDisplayedEvent displayedEvent = agent.new AdDisplayedEvent<>();
		agent.runOnConnectorThread(new AdDisplayedRunnable(displayedEvent, secondaryListener, ad, v, a));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdDisplayedExtra(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		primaryListener.onAdDisplayedExtra(ad, v, a);
		ConnectorAdsHandler.AdDisplayedExtraEvent displayedExtraEvent = agent.new AdDisplayedExtraEvent<>();
		agent.runOnConnectorThread(new AdDisplayedExtraRunnable(displayedExtraEvent, secondaryListener, ad, v, a));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onCustomEvent(
		JSONObject data,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		primaryListener.onCustomEvent(data, v, a);
		ConnectorAdsHandler.CustomAdEvent customEvent = agent.new CustomAdEvent<>();
		// Custom events carry their payload as data instead of an ad, but follow the same
		// primary-then-secondary order.
		agent.runOnConnectorThread(new CustomEventRunnable(customEvent, secondaryListener, data, v, a));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onViewAttached(
		JSONObject ad,
		Object view,
		Object activity
	) {
		WebView v = (WebView)view;
		Activity a = (Activity)activity;
		primaryListener.onViewAttached(ad, v, a);
		ConnectorAdsHandler.ViewAttachedEvent attachedEvent = agent.new ViewAttachedEvent<>();
		agent.runOnConnectorThread(new ViewAttachedRunnable(attachedEvent, secondaryListener, ad, v, a));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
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
		// The chrome event data is passed uncast to both listeners; only the view and activity are
		// cast.
		primaryListener.onWebChromeClientEvent(ad, v, eventData, a);
		ConnectorAdsHandler.WebChromeClientAdEvent chromeEvent = agent.new WebChromeClientAdEvent<>();
		agent.runOnConnectorThread(new WebChromeClientEventRunnable(chromeEvent, secondaryListener, ad, v, eventData, a));
	}
}
