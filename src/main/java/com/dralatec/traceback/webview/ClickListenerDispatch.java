package com.dralatec.traceback.webview;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Passes a click event to the original listener on the connector thread.
 *
 * @see ClickListenerWrapper
 */
final class ClickListenerDispatch
	extends SafeRunnable
{
	/**
	 * The click event wrapper in charge.
	 */
	private ClickListenerWrapper wrapper;

	/**
	 * The view for which the click event took place.
	 */
	private View view;

	/**
	 * A convenience constructor.
	 *
	 * @param wrapper the click event wrapper in charge
	 * @param view    the view for which the click event took place
	 * @see ClickListenerWrapper
	 */
	ClickListenerDispatch(ClickListenerWrapper wrapper, View view) {
		this.wrapper = wrapper;
		this.view = view;
	}

	/**
	 * Passes the event to the original listener.
	 */
	@Override
	public final void safeRun() {
		// Runs on the connector thread and calls the listener captured by the replacer, not
		// whatever listener the view holds now.
		wrapper.outer.listener.onClick(view);
	}
}
