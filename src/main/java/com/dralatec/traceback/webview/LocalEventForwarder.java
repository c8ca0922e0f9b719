package com.dralatec.traceback.webview;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Forwards received local events to the connector thread, and delegates them
 * to its wrapped {@link com.dralatec.traceback.LocalEvent} object on the
 * connector thread.
 */
final class LocalEventForwarder
	extends LocalEvent
{
	/**
	 * The event originating agent in charge.
	 */
	private ConnectorAdsHandler agent;

	/**
	 * The wrapped local event object to which events will be delegated.
	 */
	final LocalEvent event;

	/**
	 * A convenience constructor.
	 *
	 * @param agent the event originating agent in charge
	 * @param event the wrapped local event object to which events will be
	 *              delegated
	 * @see #agent
	 * @see #event
	 */
	LocalEventForwarder(ConnectorAdsHandler agent, LocalEvent event) {
		this.agent = agent;
		this.event = event;
	}

	/**
	 * Hands this object's broadcast receiver to the wrapped event and posts the
	 * event to the connector thread, in which it will be delegated to the
	 * {@linkplain #event wrapped local event object}.
	 */
	@Override
	public final void onEvent(JSONObject data, Object... args) {
		// Set on the calling thread before posting, so the receiver is already in place when the
		// wrapped event runs on the connector thread.
		event.setBroadcastReceiver(getBroadcastReceiver());
		// Posts to the agent's connector handler directly, not through the postOnConnectorThread
		// call the listener wrappers use.
		agent.getAgent().getConnectorHandler().post(new LocalEventDispatch(this, data, args));
	}
}
