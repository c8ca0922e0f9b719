package com.dralatec.traceback.webview;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

/**
 * Passes a media completion event to the original listener on the connector
 * thread.
 *
 * @see MediaCompletionWrapper
 */
final class MediaCompletionDispatch
	extends SafeRunnable
{
	/**
	 * The media completion event wrapper in charge.
	 */
	private MediaCompletionWrapper wrapper;

	/**
	 * The media player which triggered the event.
	 */
	private MediaPlayer player;

	/**
	 * A convenience constructor.
	 *
	 * @param wrapper the media completion event wrapper in charge
	 * @param player  the media player which triggered the event
	 * @see MediaCompletionWrapper
	 */
	MediaCompletionDispatch(MediaCompletionWrapper wrapper, MediaPlayer player) {
		this.wrapper = wrapper;
		this.player = player;
	}

	/**
	 * Passes the event to the original listener.
	 */
	@Override
	public final void safeRun() {
		// Runs on the connector thread and calls the listener captured by the replacer when the
		// wrapper was installed, not whatever listener the player holds now.
		wrapper.outer.listener.onCompletion(player);
	}
}
