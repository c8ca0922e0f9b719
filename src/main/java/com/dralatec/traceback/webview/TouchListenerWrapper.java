package com.dralatec.traceback.webview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Wraps the original {@link android.view.View.OnTouchListener} for event
 * dispatching purposes.
 *
 * @see android.view.View.OnTouchListener#onTouch(View, MotionEvent)
 */
final class TouchListenerWrapper
	implements View.OnTouchListener
{
	/**
	 * The set touch listener operation in charge.
	 */
	final TouchListenerReplacer outer;

	/**
	 * A convenience constructor.
	 *
	 * @param outer the set touch listener operation in charge
	 * @see TouchListenerReplacer
	 */
	TouchListenerWrapper(TouchListenerReplacer outer) {
		this.outer = outer;
	}

	/**
	 * Dispatches a copy of the touch event to the connector thread, since the
	 * framework reuses the event once this returns, and does not consume it.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		outer.outer.postOnConnectorThread(new TouchListenerDispatch(this, view, MotionEvent.obtain(event)));
		// Always false, so the view keeps handling the touch whatever the original listener would
		// have returned.
		return false;
	}
}
