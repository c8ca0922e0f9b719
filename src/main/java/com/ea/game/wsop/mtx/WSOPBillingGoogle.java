/*
 * Connects Google Play's in-app billing service to native code. onCreate binds to the Play Store
 * billing service and initializes JNI; the connection callbacks set and clear mService, which the
 * other methods check or use. GetAllItems queries item details in batches on a worker thread,
 * consumes all owned purchases after each successful batch, and passes the detail strings to
 * native code. PurchaseItem opens the store's purchase screen and onPurchaseDone reads its result.
 * A successful result is consumed on another worker thread before native code is told, and errors
 * are also sent as store analytics events.
 */
package com.ea.game.wsop.mtx;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.melravo.wsop.GameAppActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WSOPBillingGoogle extends WSOPBilling {
	static final String TAG = "WSOPBillingGoogle";
	/**
	 * Response codes that are matched against the service's results or sent on to native code.
	 */
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	
	// Billing service handler
	IInAppBillingService mService;

	// Billing Connection
	ServiceConnection mServiceConn = new ServiceConnection() {
		// Clearing mService sends later calls down their service-disconnected paths until the
		// service connects again.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "OnServiceDisconnected");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// Set asynchronously some time after bindService; until this runs, mService stays
			// null.
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

    /**
     * Set in onCreate and used for binding, package name lookups, analytics events and launching
     * the purchase screen.
     */
    GameAppActivity mActivity;

	@Override
	public void onCreate(GameAppActivity activity) {
		Log.d(TAG, "Created Google Billing");
		mActivity = activity;
		
		// Bind to the billing service
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package limits the bind intent to the Play Store package.
		serviceIntent.setPackage("com.android.vending");
		
		mActivity.bindService(serviceIntent, mServiceConn,
				Context.BIND_AUTO_CREATE);
		
		// bindService returns before the connection exists, so calls made straight after onCreate
		// can still find mService null.
		initJNI();
	};

	@Override
	public void onDestroy() {

		// Unbind from billing service
		if (mServiceConn != null) {
			mActivity.unbindService(mServiceConn);
		}		
	
		shutdownJNI();
	};

	@Override
	public void GetAllItems(String[] strArray) {
		Log.d(TAG, "GetAllItems.......");

        // Copied into a final array for the worker thread; "" + s turns a null entry into the text
        // "null".
        final  String[]  finalItems = new String[strArray.length]; 

        for(int i=0; i < strArray.length; i++) { 
             finalItems[i] = "" + strArray[i];
        } 
		
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					int index = 0;
					// Each pass queries up to 20 SKUs and makes its own onAvailableItemsResponse
					// call, so 45 SKUs give batches of 20, 20 and 5 and three lists for native
					// code.
					while (index < finalItems.length) {
						// Checked before every batch; if the service drops midway, batches already
						// sent stay delivered and the rest end with no native callback.
						if (mService == null) {
							mActivity.sendGAEvent("store", "billing_google_error", "get_item_service_disconnected", 0);
							return;
						}
						final int numberOfItemsPerQuery = 20;
						final ArrayList<String> skuList = new ArrayList<String>();
						// i runs from index to index+19, and the bound check stops at the array
						// end, so the last batch can be short.
						for (int i = index; i < index + numberOfItemsPerQuery; i++) {
							if (i < finalItems.length) {
								skuList.add(finalItems[i]);
							}
						}

						index += numberOfItemsPerQuery;

						final Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

						// Get the information about all requested items
						Bundle skuDetails = mService.getSkuDetails(3, mActivity
								.getApplicationContext().getPackageName(),
								"inapp", querySkus);

						int response = skuDetails.getInt("RESPONSE_CODE");
						
						// Owned purchases are consumed synchronously on this thread, once per
						// successful batch, before that batch's details are delivered.
						if (response == 0) {
							GetAllPurchasesAndConsume();
							ArrayList<String> responseList = skuDetails
									.getStringArrayList("DETAILS_LIST");
							onAvailableItemsResponse(response, responseList.toArray());
						}
						else {
							Log.d(TAG, "" + response);
							mActivity.sendGAEvent("store", "billing_google_error", "get_all_items_" + response, 0);
							// A non-zero code is forwarded unchanged with a null list, and the
							// loop still moves on to the next batch.
							onAvailableItemsResponse(response, null);
						}
					}
				} catch (Exception e) {
					if( e != null && e.getMessage() != null ){
						Log.d(TAG, e.getMessage());
						mActivity.sendGAEvent("store", "billing_google_error", "get_all_items_" + e.getMessage(), 0);
					}
					else{
						Log.d(TAG, "EXCEPTION");
						mActivity.sendGAEvent("store", "billing_google_error", "get_all_items_exception", 0);
					}
					// Any exception ends all remaining batches with a single code 6 callback.
					onAvailableItemsResponse(BILLING_RESPONSE_RESULT_ERROR, null);
				}
			}

		};

		Thread t = new Thread(r);
		t.start();
	};

	/**
	 * Pages through owned in-app purchases with the continuation token and consumes each one,
	 * blocking the calling thread. A null token, a non-zero response or any exception ends the
	 * paging.
	 */
	private void GetAllPurchasesAndConsume() {
		boolean done = false;
		String continuationToken = null;

		while (!done) {
			try {
				if (mService == null) {
					mActivity.sendGAEvent("store", "billing_google_error", "get_purchases_and_consume_service_disconnected", 0);
				}
				
				Bundle ownedItems = mService.getPurchases(3, mActivity
						.getApplicationContext().getPackageName(), "inapp",
						continuationToken);

				int response = ownedItems.getInt("RESPONSE_CODE");
				
				if (response == 0) {
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					continuationToken = ownedItems
							.getString("INAPP_CONTINUATION_TOKEN");

					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						// A parse or consume failure for one purchase is ignored, so the remaining
						// purchases are still consumed.
						try {

							JSONObject purchaseDataJSON = new JSONObject(
									purchaseData);
							String purchaseToken = purchaseDataJSON
									.getString("purchaseToken");

							mService.consumePurchase(3, mActivity
									.getApplicationContext().getPackageName(),
									purchaseToken);
						} catch (Exception e) {
						}
					}

					if (continuationToken == null) {
						done = true;
					}

				} else {
					// Stop paging when the service reports an error
					done = true;
				}
			} catch (Exception e) {
				break;
			}
		}
	}

	@Override
	public void PurchaseItem(String itemId) {
		try {
			// Without a connection, native code gets code 6 at once and no purchase screen is
			// shown.
			if (mService == null) {
				mActivity.sendGAEvent("store", "billing_google_error", "purchase_item_service_disconnected", 0);
				nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, "", "", "", "");
				return;
			}
			
			Log.d(TAG, "Purchasing Item " + mActivity.getApplicationContext().getPackageName() + " " + itemId + "  inapp ");

			// The developer payload argument is empty; a response of 0 carries the BUY_INTENT used
			// below.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity
					.getApplicationContext().getPackageName(), "" + itemId,
					"inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");

			if (response == 0) {
				Log.d(TAG, "Purchasing!! response == 0");

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				// No native callback is made here on success; the outcome is handled later by
				// onPurchaseDone with the activity result.
				mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1234567890, new Intent(), 0, 0, 0);

			} else {
				mActivity.sendGAEvent("store", "billing_google_error", "purchase_item_" + response, 0);
				
				// For an already owned item (7), all owned purchases are consumed and the purchase
				// starts again from the top; other codes go to native code unchanged.
				if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					GetAllPurchasesAndConsume();
					PurchaseItem(itemId);
				} else {
					Log.d(TAG, "Error " + response);
					nativeOnPurchaseDone(response, "", "", "", "");
				}
			}
		} catch (Exception e) {
			if( e != null && e.getMessage() != null ){
				Log.d(TAG, "Error " + e.getMessage());
				mActivity.sendGAEvent("store", "billing_google_error", "purchase_item_" + e.getMessage(), 0);
			}
			else{
				mActivity.sendGAEvent("store", "billing_google_error", "purchase_item_exception", 0);
			}
			// Any exception, including one from launching the intent sender, becomes code 6.
			nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, "", "", "", "");
		}
	};

	@Override
	public void onPurchaseDone(int resultCode, Intent data) {
		// RESULT_OK with null data becomes code 6; with data, a missing RESPONSE_CODE extra
		// defaults to 0 and counts as success.
		if (resultCode == Activity.RESULT_OK) {
			int responseCode;

			if (data == null) {
				responseCode = BILLING_RESPONSE_RESULT_ERROR;
			} else {
				responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			}

			if (data == null) {
				mActivity.sendGAEvent("store", "billing_google_error", "on_purchase_done_data_null", 0);
			}
				
			// data is non-null on this branch, because null data has already forced code 6.
			if (responseCode == 0) {
				Log.d(TAG, "Purchase success!! " + responseCode);

				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

				// Native code is not told yet; ConsumeItem reports once consumption finishes.
				ConsumeItem(purchaseData, dataSignature);

			} else {
				mActivity.sendGAEvent("store", "billing_google_error", "on_purchase_done_" + responseCode, 0);
				Log.d(TAG, "Error Purchasing!! " + responseCode);
				nativeOnPurchaseDone(responseCode, "", "", "", "");
			}
		} else {
			Log.d(TAG, "Error Purchasing " + resultCode);
			
			// A cancelled result is reported to native code as a user cancel.
			if( resultCode == Activity.RESULT_CANCELED ){
				mActivity.sendGAEvent("store", "billing_google_error", "on_purchase_done_cancelled_" + resultCode, 0);
				nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_USER_CANCELED, "", "", "", "");
			}
			else{
				// Any result other than OK or CANCELED is reported as code 6.
				mActivity.sendGAEvent("store", "billing_google_error", "on_purchase_done_result_error_" + resultCode, 0);
				nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, "", "", "", "");
			}
		}
	}

	/**
	 * Consumes one purchase on a worker thread, then reports to native code with the raw purchase
	 * data and signature.
	 */
	private void ConsumeItem(String purchaseData, String dataSignature) {
        // new String throws NullPointerException on null, so both values must be non-null; the
        // throw happens on the caller's thread before the worker starts.
        final  String finalPurchaseData = new String(purchaseData); 
        final  String finalDataSignature = new String(dataSignature); 

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					if (mService == null) {
						Log.d(TAG, "Item consume fail service null!! ");
						mActivity.sendGAEvent("store", "billing_google_error", "consume_item_service_disconnected", 0);
					}
						
					JSONObject jo = new JSONObject(finalPurchaseData);

					// The token must be present; a missing key throws JSONException and yields
					// code 6.
					String token = jo.getString("purchaseToken");

					int response = mService.consumePurchase(3, mActivity
							.getApplicationContext().getPackageName(), token);

					if (response != 0) {
						mActivity.sendGAEvent("store", "billing_google_error", "error_consume_response_code_" + response, 0);
						// Not-owned (8) is reported with code 0, and any other non-zero code is
						// only logged before reaching the code 0 call below.
						if (response == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
							mActivity.sendGAEvent("store", "billing_google_error", "error_consume_item_not_owned", 0);
							//Track also as successful purchase
							nativeOnPurchaseDone(0, finalPurchaseData, finalDataSignature, jo.getString("productId"), jo.optString("orderId", "0"));
							return;
						}
					}

					// productId is required, while orderId falls back to "0" when absent.
					nativeOnPurchaseDone(0, finalPurchaseData, finalDataSignature, jo.getString("productId"), jo.optString("orderId", "0"));

				} catch (JSONException e) {
					if( e != null && e.getMessage() != null ){
						Log.d(TAG, "Item consume fail json error!! " + e.getMessage());
						mActivity.sendGAEvent("store", "billing_google_error", "error_consume_json" + e.getMessage(), 0);
					}
					else{
						Log.d(TAG, "Item consume fail json error!! ");
						mActivity.sendGAEvent("store", "billing_google_error", "error_consume_json", 0);
					}
					// Error reports still carry the purchase data and signature, with empty
					// product and order ids.
					nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, finalPurchaseData, finalDataSignature, "", "");
				} catch (Exception e) {
					if( e != null && e.getMessage() != null ){
						Log.d(TAG, "Item consume fail exception!! " + e);
						mActivity.sendGAEvent("store", "billing_google_error", "error_consume_" + e.getMessage(), 0);
					}
					else{
						mActivity.sendGAEvent("store", "billing_google_error", "error_consume_exception", 0);
					}
					nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, finalPurchaseData, finalDataSignature, "", "");
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	};

}
