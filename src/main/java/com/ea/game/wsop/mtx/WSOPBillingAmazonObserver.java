/*
 * Receives each Amazon PurchasingListener callback and passes it unchanged to the
 * WSOPBillingAmazon given at construction, which does all response handling.
 * WSOPBillingAmazon.onCreate creates and registers this object.
 */
package com.ea.game.wsop.mtx;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public class WSOPBillingAmazonObserver implements PurchasingListener {
	static final String TAG = "WSOPBillingAmazon";
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	
	/**
	 * Target of every forwarded callback, set once by the constructor.
	 */
	WSOPBillingAmazon mObserver;
	
	public WSOPBillingAmazonObserver(Activity activity, WSOPBillingAmazon component) {
		mObserver = component;
	}
	
	/**
	 * Each callback runs the target's handler directly, on whatever thread the service calls it
	 * on.
	 */
	public void onPurchaseResponse(PurchaseResponse purchaseResponse){
		mObserver.onPurchaseResponse(purchaseResponse);
	}
	
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse){
		mObserver.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
	}
	
	public void onProductDataResponse(ProductDataResponse itemDataResponse){
		mObserver.onProductDataResponse(itemDataResponse);
	}
	
	public void onUserDataResponse(UserDataResponse getUserIdResponse){
		mObserver.onUserDataResponse(getUserIdResponse);
	}
	
	public void onSdkAvailable(boolean isSandboxMode){
		mObserver.onSdkAvailable(isSandboxMode);
	}
}
