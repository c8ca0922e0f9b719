package com.melvaren.one.reward.unity;

import android.util.Log;

import com.melvaren.one.reward.popup.OneRewardPopup;
import com.melvaren.one.reward.popup.PopupConfig;
import com.melvaren.one.reward.popup.StringCallback;
import com.unity3d.player.UnityPlayer;

/**
 * This is the static helper class which is used to access OneReward popup from
 * Unity.
 */
public class OneRewardUnity {
	/**
	 * Holds the callback of the most recent popup only.
	 */
	private static UnityStringCallback onDataFromPopup;
	
	/**
	 * Opens the popup with the widget's configuration, in PopupConfig's order
	 * 
	 * @param unityGameObjectName
	 *            Unity GameObject name which will be used to send messages
	 * @throws Exception
	 *            if there is no current Unity activity
	 */
	public static void openPopup(final float margins, final String cdnUrl, final String apiUrl,
			final String appKey, final String userId, final String sessionId,
			final String currency, final String platform, final String deeplink, final String unityGameObjectName) throws Exception {
		if(UnityPlayer.currentActivity == null) {
			throw new Exception("UnityPlayer current activity not found.");
		}
		
		// Only the newest callback may reach Unity. Disposing the previous one clears its
		// GameObject name, so late results from an earlier popup are logged and dropped.
		if(onDataFromPopup != null) {
			onDataFromPopup.dispose();
		}
		
		onDataFromPopup = new UnityStringCallback(unityGameObjectName);
		
		OneRewardPopup.open(UnityPlayer.currentActivity, new PopupConfig(
				margins, cdnUrl, apiUrl, appKey, userId, sessionId, currency, platform, deeplink), onDataFromPopup);
	}
	
	public static void closePopup() {
		OneRewardPopup.close();
	}
	
	/**
	 * This class is used to send callback messages from Java to Unity while calling methods from Unity
	 */
	private static class UnityStringCallback implements StringCallback {
		private final static String LOG_TAG = UnityStringCallback.class.getCanonicalName();
		private String gameObjectName;
		
		public UnityStringCallback(final String gameObjectName) {
			this.gameObjectName = gameObjectName;
		}
		
		@Override
		public void pass(final String data) {
			Log.d(LOG_TAG, "pass (" + gameObjectName + "): " + data);
			// The name is null after dispose, or when Unity passed none. The data is then only
			// logged.
			if(gameObjectName == null) return;
			UnityPlayer.UnitySendMessage(gameObjectName, "OnDataFromPopup", data);
		}
		
		public void dispose() {
			gameObjectName = null;
		}
	}
}
