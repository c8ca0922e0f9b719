/*
 * Connects the Amazon in-app purchasing service to native code. onCreate registers a listener that
 * forwards the service's asynchronous callbacks back into this object, then initializes the JNI
 * side. GetAllItems requests product data. A successful product response sends each product to
 * native code as a JSON string and then requests purchase updates. Purchases and replayed purchase
 * updates are each marked fulfilled with the service before native code gets a JSON receipt.
 * Failures reach native code as code 6 with empty strings.
 */
package com.ea.game.wsop.mtx;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.melravo.wsop.GameAppActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSOPBillingAmazon extends WSOPBilling {
	static final String TAG = "WSOPBillingAmazon";
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	
	/**
	 * Created and registered in onCreate; until then no listener is registered to receive the
	 * service's responses.
	 */
	private WSOPBillingAmazonObserver mObserver;
	
	@Override
	public void onCreate(GameAppActivity activity) {
		Log.d(TAG, "Created Amazon Billing");
		mObserver = new WSOPBillingAmazonObserver(activity, this);
		PurchasingService.registerListener(activity.getApplicationContext(), mObserver);
		Log.d(TAG, "IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);
		
		initJNI();
	};

	@Override
	public void onDestroy() {
		shutdownJNI();
	};

	@Override
	public void GetAllItems(String[] queryItems) {
		Log.d(TAG, "GetAllItems ");
		
		// A set collapses duplicates, so {"a","a","b"} requests two SKUs; a null array throws
		// NullPointerException at the length read.
		Set<String> productSkus = new HashSet<String>();
		for(int i=0; i < queryItems.length; ++i){
		    productSkus.add(new String(queryItems[i]));
		}
		
		PurchasingService.getProductData(productSkus);
	};

	@Override
	public void PurchaseItem(String itemId) {
		Log.d(TAG, "Purchase Item " + itemId);
		// Only starts the purchase; the outcome arrives later in onPurchaseResponse through the
		// observer.
		RequestId requestId = PurchasingService.purchase(itemId);
		Log.d(TAG, "Purchase Item request id " + requestId);
	};

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.d(TAG, "onPurchaseResponse " + purchaseResponse);
		final PurchaseResponse.RequestStatus responseStatus = purchaseResponse.getRequestStatus();
		
        // Any status other than SUCCESSFUL is reported as code 6 with empty strings, with nothing
        // fulfilled.
        if(responseStatus == PurchaseResponse.RequestStatus.SUCCESSFUL){
        	Log.d(TAG, "PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ");
        	
        	try {
	        	Receipt receipt = purchaseResponse.getReceipt();
	        	// Builds {"requestId", "userId", "receipts":[{"sku","purchaseToken"}]}, with the
	        	// receipt id stored as purchaseToken, so each call carries exactly one receipt.
	        	JSONObject jo = new JSONObject();
	        	jo.put("requestId", purchaseResponse.getRequestId().toString());
	        	jo.put("userId", purchaseResponse.getUserData().getUserId());
				JSONArray ja = new JSONArray();
				JSONObject receiptObj = new JSONObject();
				receiptObj.put("sku", receipt.getSku());
				receiptObj.put("purchaseToken", receipt.getReceiptId());
				ja.put(receiptObj);
				jo.put("receipts", ja);
			
				// Reached only after every JSON put has succeeded, so a JSONException leaves the
				// receipt unfulfilled and native code gets code 6 instead.
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	        	
	        	// The signature slot is empty, and the request id fills the order id slot.
	        	nativeOnPurchaseDone(0, jo.toString(), "", receipt.getSku(), purchaseResponse.getRequestId().toString());
        	}
        	catch (JSONException e) {
        		Log.d(TAG, "PurchaseResponse.PurchaseRequestStatus exception ");
        		nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, "", "", "", "");
        	}
        }
        else {
        	Log.d(TAG, "PurchaseResponse.PurchaseRequestStatus BILLING_RESPONSE_RESULT_ERROR " + responseStatus);
        	nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, "", "", "", "");
        }
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Log.d(TAG, "onPurchaseUpdatesResponse ");
		PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
		
		// A non-successful status is dropped with no native callback. On success each receipt is
		// handled on its own, so three receipts give three nativeOnPurchaseDone calls, and one
		// receipt's JSON error does not stop the others.
		if (status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
        	
			List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
			for(int i = 0; i < receipts.size(); ++i){
				try {
					Receipt receipt = receipts.get(i);
					JSONObject jo = new JSONObject();
					jo.put("requestId", purchaseUpdatesResponse.getRequestId().toString());
					jo.put("userId", purchaseUpdatesResponse.getUserData().getUserId());
					JSONArray ja = new JSONArray();
					JSONObject receiptObj = new JSONObject();
					receiptObj.put("sku", receipt.getSku());
					receiptObj.put("purchaseToken", receipt.getReceiptId());
					ja.put(receiptObj);
					jo.put("receipts", ja);
				
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					
					nativeOnPurchaseDone(0, jo.toString(), "", receipt.getSku(), purchaseUpdatesResponse.getRequestId().toString());
				} catch (JSONException e) {
					Log.d(TAG, "PurchaseResponse.PurchaseRequestStatus exception ");
					nativeOnPurchaseDone(BILLING_RESPONSE_RESULT_ERROR, "", "", "", "");
				}
			}
			
        }        
	}

	public void onProductDataResponse(ProductDataResponse productDataResponse) {
        Log.d(TAG, "onItemDataResponse " + productDataResponse);

        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        if (status == ProductDataResponse.RequestStatus.SUCCESSFUL) {
        	Log.d(TAG, "onproductDataResponse SUCCESSFUL");
        	
        	try {
        		// Sized from the product map and filled in its iteration order, so each slot holds
        		// one product's JSON string.
        		String[] items = new String[productDataResponse.getProductData().values().size()];
	        	int i = 0;
	        	for(Product item : productDataResponse.getProductData().values()){
	        		JSONObject jo = new JSONObject();
	        		jo.put("productId", item.getSku());
	    			jo.put("type", item.getProductType());
	    			jo.put("price",  item.getPrice());
					// The currency code is sent as an empty string for every product.
					jo.put("price_currency_code", "");
	    			jo.put("description", item.getDescription());
	    			jo.put("title", item.getTitle());
	    			items[i] = jo.toString();
	    			++i;
	        	}
        	
				onAvailableItemsResponse(0, items);
				// Purchase updates are requested only after the item list has been delivered, so
				// replayed receipts reach native code after its items.
				PurchasingService.getPurchaseUpdates(false);
			} catch (JSONException e) {
				Log.d(TAG, "onproductDataResponse exception " + e);
	        	// A JSON failure reports code 6 with a null list and skips the purchase updates
	        	// request.
	        	onAvailableItemsResponse(BILLING_RESPONSE_RESULT_ERROR, null);
			}
        }
        else {
        	onAvailableItemsResponse(BILLING_RESPONSE_RESULT_ERROR, null);
        }
	}

	/**
	 * Only logs; the user id sent to native code is read from each purchase response instead.
	 */
	public void onUserDataResponse(UserDataResponse getUserIdResponse) {
		Log.d(TAG, "onGetUserIdResponse exception " + getUserIdResponse);
	}

	public void onSdkAvailable(boolean isSandboxMode) {
		Log.d(TAG, "Running in Sandbox Mode ? " + isSandboxMode);
	}
}
