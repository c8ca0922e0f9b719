package com.dralatec.traceback.webview;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Sets the original {@link MediaPlayer.OnPreparedListener} to be wrapped for
 * event dispatching purposes.
 *
 * @see MediaPreparedWrapper
 */
final class MediaPreparedReplacer
	extends SafeRunnable
{
	/**
	 * The view whose media preparation listener will be replaced.
	 */
	private View view;

	/**
	 * The original media preparation listener, called by the wrapper.
	 */
	final MediaPlayer.OnPreparedListener listener;

	/**
	 * A reference to the original event originating agent.
	 */
	final ConnectorAdsHandler outer;

	/**
	 * A convenience constructor.
	 *
	 * @param outer    the original event originating agent
	 * @param view     the view whose media preparation listener will be
	 *                 replaced
	 * @param listener the original media preparation listener
	 * @see MediaPreparedReplacer#listener
	 */
	MediaPreparedReplacer(
		ConnectorAdsHandler outer,
		View view,
		MediaPlayer.OnPreparedListener listener
	) {
		this.outer = outer;
		this.view = view;
		// The original listener is fixed at construction; the wrapper and every dispatch read it
		// back from this final field.
		this.listener = listener;
	}

	/**
	 * Replaces the media preparation listener of {@link #view} through the
	 * agent with a wrapper.
	 * <p/>
	 * The wrapper still calls the {@linkplain #listener original listener},
	 * on the connector thread.
	 *
	 * @see #listener
	 */
	@Override
	public final void safeRun() {
		// Each run builds a new wrapper that refers back to this replacer, which is how the
		// dispatch reaches the original listener, so the replacer stays reachable while the
		// wrapper is installed.
		outer.getAgent().replaceOnMediaPreparedListener(view, new MediaPreparedWrapper(this));
	}
}
