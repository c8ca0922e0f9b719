package com.dralatec.traceback.webview;

import android.media.MediaPlayer;

/**
 * Wraps the original {@link MediaPlayer.OnPreparedListener} for media
 * preparation event dispatching.
 *
 * @see MediaPlayer.OnPreparedListener#onPrepared(MediaPlayer)
 */
final class MediaPreparedWrapper
	implements MediaPlayer.OnPreparedListener
{
	/**
	 * The set media preparation listener operation in charge.
	 */
	final MediaPreparedReplacer outer;

	/**
	 * A convenience constructor.
	 *
	 * @param outer the set media preparation listener operation in charge
	 * @see MediaPreparedReplacer
	 */
	MediaPreparedWrapper(MediaPreparedReplacer outer) {
		this.outer = outer;
	}

	/**
	 * Dispatches the media preparation event to the connector thread.
	 */
	@Override
	public final void onPrepared(MediaPlayer player) {
		// Only posts; the original listener runs later on the connector thread, after this
		// callback has returned.
		outer.outer.postOnConnectorThread(new MediaPreparedDispatch(this, player));
	}
}
