package com.melvaren.one.reward.popup;

import android.webkit.JavascriptInterface;

/**
 * The object the widget page reaches as "APP": it says when it is ready, hands data to the game
 * and closes the popup.
 */
public class JSInterface {
	private final OneRewardPopup popup;

	public JSInterface(OneRewardPopup popup) {
		this.popup = popup;
	}

	/**
	 * The widget has loaded: the timeout stops and the web view shows.
	 */
	@JavascriptInterface
	public void ready() {
		popup.cancelTimer();
		popup.setWebViewAsVisible();
	}

	@JavascriptInterface
	public void onDataFromPopup(String data) {
		popup.onDataFromPopup(data);
	}

	@JavascriptInterface
	public void closePopup() {
		popup.closePopup();
	}
}
