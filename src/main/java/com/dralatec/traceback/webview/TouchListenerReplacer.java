package com.dralatec.traceback.webview;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Sets the original {@link View.OnTouchListener} to be wrapped for event
 * dispatching purposes.
 *
 * @see TouchListenerWrapper
 */
final class TouchListenerReplacer
	extends SafeRunnable
{
	/**
	 * The view for which the touch listener will be set.
	 */
	private View view;

	/**
	 * The original touch listener, called by the wrapper.
	 */
	final View.OnTouchListener listener;

	/**
	 * A reference to the original event originating agent.
	 */
	final ConnectorAdsHandler outer;

	/**
	 * A convenience constructor.
	 *
	 * @param outer    the original event originating agent
	 * @param view     the view for which the touch listener will be set
	 * @param listener the original touch listener
	 * @see TouchListenerReplacer#listener
	 */
	TouchListenerReplacer(
		ConnectorAdsHandler outer,
		View view,
		View.OnTouchListener listener
	) {
		this.outer = outer;
		this.view = view;
		// The original listener is fixed here; a listener set on the view later is never reached
		// through this wrapper.
		this.listener = listener;
	}

	/**
	 * Replaces the touch listener of {@link #view} through the agent with a
	 * wrapper.
	 * <p/>
	 * The wrapper still calls the {@linkplain #listener original listener},
	 * on the connector thread.
	 *
	 * @see #listener
	 */
	@Override
	public final void safeRun() {
		// The wrapper is installed through the agent, not on the view directly, and the dispatch
		// reads the original listener back through it.
		outer.getAgent().replaceOnTouchListener(view, new TouchListenerWrapper(this));
	}
}
