package com.dralatec.traceback.webview;

import android.app.Activity;

/**
 * Sends an event through the connector whenever an activity is resumed or
 * paused.
 *
 * @see ConnectorAdsHandler
 */
final class ActivityStateListener
	extends ActivityCallback
{
	/**
	 * The connector instance through which events will be sent.
	 */
	private ConnectorAdsHandler agent;

	/**
	 * A convenience constructor.
	 *
	 * @param agent the connector instance
	 */
	ActivityStateListener(ConnectorAdsHandler agent) {
		// No null check is made here; a null connector fails only when the first resume or pause
		// arrives.
		this.agent = agent;
	}

	/**
	 * Sends the resume event for the given activity.
	 *
	 * @param activity the activity that was resumed
	 */
	@Override
	public final void onActivityResumed(Activity activity) {
		// Every resume is sent as it arrives, with the activity described by the connector;
		// nothing is filtered or deduplicated.
		agent.sendEvent(agent.EVENT_ACT_RESUMED, agent.describeActivity(activity));
	}

	/**
	 * Sends the pause event for the given activity.
	 *
	 * @param activity the activity that was paused
	 */
	@Override
	public final void onActivityPaused(Activity activity) {
		// Mirrors the resume case, differing only in the event name.
		agent.sendEvent(agent.EVENT_ACT_PAUSED, agent.describeActivity(activity));
	}
}
