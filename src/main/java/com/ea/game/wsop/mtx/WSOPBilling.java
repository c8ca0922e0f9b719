/*
 * Declares the store-neutral billing hooks, whose bodies here do nothing, and the native methods
 * that pass item lists and purchase results to native code. The store-specific subclasses override
 * the hooks.
 */
package com.ea.game.wsop.mtx;

import android.content.Intent;

import com.melravo.wsop.GameAppActivity;

public class WSOPBilling {
	static final String TAG = "WSOPBilling";
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public void onCreate(GameAppActivity activity) {
	};

	public void onDestroy() {
	};

	public void GetAllItems(String[] strArray) {
	};

	public void PurchaseItem(String itemId) {
	};

	public void onPurchaseDone(int resultCode, Intent data) {
	};

	public native void onAvailableItemsResponse(int response, Object[] items);
	public native void initJNI();
	public native void nativeOnPurchaseDone(int responseCode,
			String purchaseData, String dataSignature, String productId,
			String orderId);
	public native void shutdownJNI();
}
