package com.dralatec.traceback.webview;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

/**
 * Sets the original {@link MediaPlayer.OnCompletionListener} to be wrapped for
 * event dispatching purposes.
 *
 * @see MediaCompletionWrapperAlt
 */
final class MediaCompletionSetter
	extends SafeRunnable
{
	/**
	 * The media player for which the media completion listener will be set.
	 */
	private MediaPlayer player;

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
	 * @param player   the media player for which the media completion
	 *                 listener will be set
	 * @param listener the original media completion listener
	 * @see MediaCompletionSetter#listener
	 */
	MediaCompletionSetter(
		ConnectorAdsHandler outer,
		MediaPlayer player,
		MediaPlayer.OnCompletionListener listener
	) {
		this.outer = outer;
		this.player = player;
		// The original listener is fixed at construction; the wrapper and every dispatch read it
		// back from this final field.
		this.listener = listener;
	}

	/**
	 * Replaces the media completion listener of {@link #player} through the
	 * agent with a wrapper.
	 * <p/>
	 * The wrapper still calls the {@linkplain #listener original listener},
	 * on the connector thread.
	 *
	 * @see #listener
	 */
	@Override
	public final void safeRun() {
		// Unlike the view-based replacer, this targets the media player itself; the new wrapper
		// refers back to this setter, from which the dispatch reads the original listener.
		outer.getAgent().replaceOnMediaCompletionListener(player, new MediaCompletionWrapperAlt(this));
	}
}
