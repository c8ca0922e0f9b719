package com.dralatec.traceback.webview;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;

import org.json.JSONObject;

/**
 * Passes ad events to a primary {@link com.dralatec.traceback.IWindowViewAdListener}
 * object right away and to a secondary one on the connector thread.
 */
final class WindowAdEventFanout
	implements IWindowViewAdListener
{
	/**
	 * The primary {@link IWindowViewAdListener} object to which events are
	 * passed on the calling thread.
	 */
	private IWindowViewAdListener primaryListener;

	/**
	 * The secondary {@link IWindowViewAdListener} object to which events on
	 * the connector thread will be delegated.
	 */
	private IWindowViewAdListener secondaryListener;

	/**
	 * The connector instance which runs the secondary calls.
	 */
	private ConnectorAdsHandler agent;

	/**
	 * A convenience constructor.
	 *
	 * @param agent             the connector instance
	 * @param primaryListener   the primary {@link IWindowViewAdListener}
	 *                          object
	 * @param secondaryListener the secondary {@link IWindowViewAdListener}
	 *                          object
	 * @see #primaryListener
	 * @see #secondaryListener
	 */
	WindowAdEventFanout(
		ConnectorAdsHandler agent,
		IWindowViewAdListener primaryListener,
		IWindowViewAdListener secondaryListener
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
		Object webView,
		Object event,
		Object contentView
	) {
		// Each cast throws ClassCastException if the argument has the wrong type, before any
		// listener is called; a null passes either cast.
		WebView h = (WebView)webView;
		View v = (View)contentView;
		// The primary listener runs first, on the calling thread; if it throws, the secondary call
		// is never scheduled.
		primaryListener.onAdClicked(ad, h, event, v);
		// A new event instance is made for every call, so queued secondary calls never share one.
		ConnectorAdsHandler.AdClickedEvent clickedEvent = agent.new AdClickedEvent<>();
		// The secondary listener receives the already cast web view and content view along with
		// the untouched event object.
		agent.runOnConnectorThread(new AdClickedRunnable(clickedEvent, secondaryListener, ad, h, event, v));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdClickedFromJs(
		JSONObject ad,
		Object webView,
		Object event,
		Object contentView
	) {
		WebView h = (WebView)webView;
		View v = (View)contentView;
		primaryListener.onAdClickedFromJs(ad, h, event, v);
		ConnectorAdsHandler.AdClickedFromJsEvent clickedFromJsEvent = agent.new AdClickedFromJsEvent<>();
		// The JavaScript click keeps its own event type and runnable here rather than being folded
		// into the plain click.
		agent.runOnConnectorThread(new AdClickedFromJsRunnable(clickedFromJsEvent, secondaryListener, ad, h, event, v));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdClosed(
		JSONObject ad,
		Object webView,
		Object contentView
	) {
		WebView h = (WebView)webView;
		View v = (View)contentView;
		primaryListener.onAdClosed(ad, h, v);
		ConnectorAdsHandler.AdClosedEvent closedEvent = agent.new AdClosedEvent<>();
		agent.runOnConnectorThread(new AdClosedRunnable(closedEvent, secondaryListener, ad, h, v));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdDisplayed(
		JSONObject ad,
		Object webView,
		Object contentView
	) {
		WebView h = (WebView)webView;
		View v = (View)contentView;
		primaryListener.onAdDisplayed(ad, h, v);
		ConnectorAdsHandler.AdDisplayedEvent displayedEvent = agent.new AdDisplayedEvent<>();
		agent.runOnConnectorThread(new AdDisplayedRunnable(displayedEvent, secondaryListener, ad, h, v));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onAdDisplayedExtra(
		JSONObject ad,
		Object webView,
		Object contentView
	) {
		WebView h = (WebView)webView;
		View v = (View)contentView;
		primaryListener.onAdDisplayedExtra(ad, h, v);
		ConnectorAdsHandler.AdDisplayedExtraEvent displayedExtraEvent = agent.new AdDisplayedExtraEvent<>();
		agent.runOnConnectorThread(new AdDisplayedExtraRunnable(displayedExtraEvent, secondaryListener, ad, h, v));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onCustomEvent(
		JSONObject data,
		Object webView,
		Object contentView
	) {
		WebView h = (WebView)webView;
		View v = (View)contentView;
		primaryListener.onCustomEvent(data, h, v);
		ConnectorAdsHandler.CustomAdEvent customEvent = agent.new CustomAdEvent<>();
		// Custom events carry their payload as data instead of an ad, but follow the same
		// primary-then-secondary order.
		agent.runOnConnectorThread(new CustomEventRunnable(customEvent, secondaryListener, data, h, v));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onViewAttached(
		JSONObject ad,
		Object webView,
		Object contentView
	) {
		WebView h = (WebView)webView;
		View v = (View)contentView;
		primaryListener.onViewAttached(ad, h, v);
		ConnectorAdsHandler.ViewAttachedEvent attachedEvent = agent.new ViewAttachedEvent<>();
		agent.runOnConnectorThread(new ViewAttachedRunnable(attachedEvent, secondaryListener, ad, h, v));
	}

	/**
	 * Passes the event to the {@link #primaryListener} and, on the connector
	 * thread, to the {@link #secondaryListener}.
	 */
	@Override
	public final void onWebChromeClientEvent(
		JSONObject ad,
		Object webView,
		Object eventData,
		Object contentView
	) {
		WebView h = (WebView)webView;
		View v = (View)contentView;
		// The chrome event data is passed uncast to both listeners; only the two views are cast.
		primaryListener.onWebChromeClientEvent(ad, h, eventData, v);
		ConnectorAdsHandler.WebChromeClientAdEvent chromeEvent = agent.new WebChromeClientAdEvent<>();
		agent.runOnConnectorThread(new WebChromeClientEventRunnable(chromeEvent, secondaryListener, ad, h, eventData, v));
	}
}
