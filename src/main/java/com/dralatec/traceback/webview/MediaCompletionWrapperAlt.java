package com.dralatec.traceback.webview;

import android.media.MediaPlayer;

/**
 * Wraps the original {@link MediaPlayer.OnCompletionListener} for media
 * completion event dispatching.
 *
 * @see MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)
 */
final class MediaCompletionWrapperAlt
	implements MediaPlayer.OnCompletionListener
{
	/**
	 * The set media completion listener operation in charge.
	 */
	final MediaCompletionSetter outer;

	/**
	 * A convenience constructor.
	 *
	 * @param outer the set media completion listener operation in charge
	 * @see MediaCompletionSetter
	 */
	MediaCompletionWrapperAlt(MediaCompletionSetter outer) {
		this.outer = outer;
	}

	/**
	 * Dispatches the media completion event to the connector thread.
	 */
	@Override
	public final void onCompletion(MediaPlayer player) {
		// Only posts; the original listener runs later on the connector thread, after this
		// callback has returned.
		outer.outer.postOnConnectorThread(new MediaCompletionDispatchAlt(this, player));
	}
}
