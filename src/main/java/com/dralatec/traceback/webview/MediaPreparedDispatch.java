package com.dralatec.traceback.webview;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

/**
 * Passes a media preparation event to the original listener on the connector
 * thread.
 *
 * @see MediaPreparedWrapper
 */
final class MediaPreparedDispatch
	extends SafeRunnable
{
	/**
	 * The media preparation event wrapper in charge.
	 */
	private MediaPreparedWrapper wrapper;

	/**
	 * The media player which triggered the event.
	 */
	private MediaPlayer player;

	/**
	 * A convenience constructor.
	 *
	 * @param wrapper the media preparation event wrapper in charge
	 * @param player  the media player which triggered the event
	 * @see MediaPreparedWrapper
	 */
	MediaPreparedDispatch(MediaPreparedWrapper wrapper, MediaPlayer player) {
		this.wrapper = wrapper;
		this.player = player;
	}

	/**
	 * Passes the event to the original listener.
	 */
	@Override
	public final void safeRun() {
		// Runs on the connector thread and calls the listener captured by the replacer, not
		// whatever listener the player holds now.
		wrapper.outer.listener.onPrepared(player);
	}
}
