package com.dralatec.traceback.webview;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Sets the original {@link MediaPlayer.OnCompletionListener} to be wrapped for
 * event dispatching purposes.
 *
 * @see MediaCompletionWrapper
 */
final class MediaCompletionReplacer
	extends SafeRunnable
{
	/**
	 * The view whose media completion listener will be replaced.
	 */
	private View view;

	/**
	 * The original media completion listener, called by the wrapper.
	 */
	final MediaPlayer.OnCompletionListener listener;

	/**
	 * A reference to the original event originating agent.
	 */
	final ConnectorAdsHandler outer;

	/**
	 * A convenience constructor.
	 *
	 * @param outer    the original event originating agent
	 * @param view     the view whose media completion listener will be
	 *                 replaced
	 * @param listener the original media completion listener
	 * @see MediaCompletionReplacer#listener
	 */
	MediaCompletionReplacer(
		ConnectorAdsHandler outer,
		View view,
		MediaPlayer.OnCompletionListener listener
	) {
		this.outer = outer;
		this.view = view;
		// The original listener is fixed at construction; the wrapper and every dispatch read it
		// back from this final field.
		this.listener = listener;
	}

	/**
	 * Replaces the media completion listener of {@link #view} through the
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
		outer.getAgent().replaceOnMediaCompletionListener(view, new MediaCompletionWrapper(this));
	}
}
