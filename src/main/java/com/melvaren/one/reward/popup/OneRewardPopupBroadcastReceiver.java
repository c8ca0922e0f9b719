/*
 * Passes popup events that arrive as broadcasts to a StringCallback; OneRewardPopup sends them
 * under DATA_ACTION when no direct callback is set. setDataCallback returns the receiver for
 * chaining, and events that arrive with no callback set are dropped.
 */
package com.melvaren.one.reward.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OneRewardPopupBroadcastReceiver extends BroadcastReceiver{

	private StringCallback onDataFromPopupCallback;
	
	public OneRewardPopupBroadcastReceiver() {}
	
	public OneRewardPopupBroadcastReceiver setDataCallback(StringCallback onDataFromPopupCallback) {
		this.onDataFromPopupCallback = onDataFromPopupCallback;
		return this;
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		if (onDataFromPopupCallback == null) return;
				
		String data = intent.getStringExtra("data");
		
		onDataFromPopupCallback.pass(data);		
	}
}
