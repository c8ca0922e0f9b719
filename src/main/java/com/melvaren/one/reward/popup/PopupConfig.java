/*
 * Holds the popup's settings as public fields, carries them through an Android Bundle so they
 * survive an intent or saved state, and builds the widget URL. toBundle and fromBundle use the
 * same keys, so a round trip restores every field.
 */
package com.melvaren.one.reward.popup;

import android.net.Uri;
import android.os.Bundle;

public class PopupConfig {

	/**
	 * Percentage of the screen's small side used as the margin in OneRewardPopup.onCreate; for
	 * example, 5 means 5 %.
	 */
	public float margins;
	public String cdnUrl, apiUrl, appKey, userId, sessionId, currency, platform, deeplink;

	public PopupConfig(float margins,				 	
			String cdnUrl, 
			String apiUrl,
			String appKey, 
			String userId, 
			String sessionId,
			String currency, 
			String platform, 
			String deeplink) {

		this.margins = margins;
		this.cdnUrl = cdnUrl;
		this.apiUrl = apiUrl;
		this.appKey = appKey;
		this.userId = userId;
		this.sessionId = sessionId;
		this.currency = currency;
		this.platform = platform;
		this.deeplink = deeplink;	

	}	
	
	public PopupConfig() {}	
	
	public Bundle toBundle(){
		return toBundle(new Bundle());
	}
	
	/**
	 * Writes into the given bundle and returns it, so saved state can be filled in place.
	 */
	public Bundle toBundle(Bundle outState){
		outState.putFloat("margins", this.margins);		
		outState.putString("cdnUrl", this.cdnUrl);
		outState.putString("apiUrl", this.apiUrl);
		outState.putString("appKey", this.appKey);
		outState.putString("userId", this.userId);
		outState.putString("sessionId", this.sessionId);
		outState.putString("currency", this.currency);
		outState.putString("platform", this.platform);
		outState.putString("deeplink", this.deeplink);
		return outState;
	}
	
	/**
	 * Overwrites every field and returns this for chaining; a key missing from the bundle yields 0
	 * for margins and null for the strings. The bundle must not be null.
	 */
	public PopupConfig fromBundle(Bundle bundle){
		this.margins = bundle.getFloat("margins");
		this.cdnUrl = bundle.getString("cdnUrl");
		this.apiUrl = bundle.getString("apiUrl"); 
		this.appKey = bundle.getString("appKey");
		this.userId = bundle.getString("userId");
		this.sessionId = bundle.getString("sessionId");
		this.currency = bundle.getString("currency");
		this.platform = bundle.getString("platform");
		this.deeplink = bundle.getString("deeplink");
		return this;
	}

	/**
	 * cdnUrl is used as given, while every other value is percent-encoded with Uri.encode and
	 * added as a query parameter of index.html under cdnUrl.
	 */
	public String getWidgetUrl(){			
		return	cdnUrl +
				"/index.html?oneRewardUrl=" + Uri.encode(apiUrl) +			
				"&appKey=" + Uri.encode(appKey) +
				"&userId=" + Uri.encode(userId) + 				
				"&sessionId=" + Uri.encode(sessionId) +
				"&currency=" + Uri.encode(currency) +
				"&platform=" + Uri.encode(platform) +
				"&deeplink=" + Uri.encode(deeplink);
	}	
}
