package com.melvaren.one.reward.popup;

/**
 * Receives the data that the popup hands back.
 */
public interface StringCallback {
	void pass(String data);
}
