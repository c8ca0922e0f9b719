package com.dralatec.traceback.webview;

import android.view.MotionEvent;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Passes a touch event to the original listener on the connector thread.
 *
 * @see TouchListenerWrapper
 */
final class TouchListenerDispatch
	extends SafeRunnable
{
	/**
	 * The touch event wrapper in charge.
	 */
	private TouchListenerWrapper wrapper;

	/**
	 * The view for which the touch event took place.
	 */
	private View view;

	/**
	 * The touch event motion specification.
	 */
	private MotionEvent event;

	/**
	 * A convenience constructor.
	 *
	 * @param wrapper the touch event wrapper in charge
	 * @param view    the view for which the touch event took place
	 * @param event   the touch event motion specification
	 * @see TouchListenerWrapper
	 */
	TouchListenerDispatch(TouchListenerWrapper wrapper, View view, MotionEvent event) {
		this.wrapper = wrapper;
		this.view = view;
		this.event = event;
	}

	/**
	 * Passes the event to the original listener.
	 */
	@Override
	public final void safeRun() {
		// Runs on the connector thread after the wrapper's onTouch has already returned, so the
		// original listener's result is discarded and cannot consume the event.
		wrapper.outer.listener.onTouch(view, event);
	}
}
