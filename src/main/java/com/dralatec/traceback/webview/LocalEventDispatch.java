package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * Dispatches a local event to its wrapped {@link com.dralatec.traceback.LocalEvent}
 * object on the connector thread.
 *
 * @see LocalEventForwarder
 */
final class LocalEventDispatch
	extends SafeRunnable
{
	/**
	 * The wrapper in charge.
	 */
	private LocalEventForwarder wrapper;

	/**
	 * The event data.
	 */
	private JSONObject data;

	/**
	 * Additional information about the event.
	 */
	private Object[] args;

	/**
	 * A convenience constructor.
	 *
	 * @param wrapper the wrapper in charge
	 * @param data    the event data
	 * @param args    additional information about the event
	 * @see LocalEventForwarder
	 */
	LocalEventDispatch(LocalEventForwarder wrapper, JSONObject data, Object[] args) {
		// The args array is stored by reference, not copied, so later changes to it by the caller
		// show up when this runs.
		this.wrapper = wrapper;
		this.data = data;
		this.args = args;
	}

	/**
	 * Dispatches the event to its wrapped {@link com.dralatec.traceback.LocalEvent}
	 * object.
	 */
	@Override
	public final void safeRun() {
		// Runs on the connector thread, passing data and args to the wrapped event exactly as
		// received.
		wrapper.event.onEvent(data, args);
	}
}
