package com.dralatec.traceback.webview;

import android.view.View;

/**
 * Wraps the original {@link android.view.View.OnClickListener} for event
 * dispatching purposes.
 *
 * @see android.view.View.OnClickListener#onClick(View)
 */
final class ClickListenerWrapper
	implements View.OnClickListener
{
	/**
	 * The set click listener operation in charge.
	 */
	final ClickListenerReplacer outer;

	/**
	 * A convenience constructor.
	 *
	 * @param outer the set click listener operation in charge
	 * @see ClickListenerReplacer
	 */
	ClickListenerWrapper(ClickListenerReplacer outer) {
		this.outer = outer;
	}

	/**
	 * Dispatches the click event to the connector thread.
	 */
	@Override
	public final void onClick(View view) {
		// Only posts; the original listener runs later on the connector thread, after the click
		// callback has returned.
		outer.outer.postOnConnectorThread(new ClickListenerDispatch(this, view));
	}
}
