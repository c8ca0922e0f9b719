/*
 * Binds to the Play Store in-app billing service and passes its results to the Unity object
 * "InAppBillingGameObject" through UnitySendMessage, under method names such as OnGetAllItemsDone,
 * OnPurchaseDone and OnConsumePurchaseError. onCreate has to run first, because it stores the
 * activity and starts the bind. The ServiceConnection then sets or clears mService, and each
 * operation checks that field through isConnectedToService, which also retries the bind. Catalog
 * queries, pending-purchase listing and consumption each run on a new thread. purchaseItem only
 * opens the Play purchase screen, and its outcome arrives later through onPurchaseDone,
 * onPurchaseCanceled or onPurchaseError. Purchases go to Unity as the store's purchase JSON, with
 * the raw string added under "receipt" and the signature under "purchaseSignature".
 */
package com.melravo.wsop.gp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSOPBillingGoogle implements WSOPBilling {

	static final String TAG = "WSOPBillingGoogle";	
	
	/**
	 * Holds the SKU of the last purchaseItem call. onPurchaseCanceled reads it so that an
	 * ALREADY_OWNED cancel can be recovered for that same item.
	 */
	private String currentItemSku;

    private static final String BUY_INTENT_BUNDLE_KEY = "BUY_INTENT";
    private static final String BUY_INTENT_BUNDLE_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String IAP_DATA_PURCHASE = "INAPP_PURCHASE_DATA";
    private static final String IAP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String IAP_GETPURCHASES_SKU_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String IAP_GETPURCHASES_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String IAP_GETPURCHASES_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String IAP_GETPURCHASES_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String IAP_GAME_OBJECT = "InAppBillingGameObject";
    private static final String JSON_SIGNATURE = "purchaseSignature";
    private static final String JSON_RECEIPT = "receipt";
    private static final String JSON_ATTR_TOKEN = "purchaseToken";
    /**
     * The largest number of SKUs sent in one getSkuDetails request. getAllItems splits longer
     * lists into chunks of this size.
     */
    private static final int GET_ITEMS_BATCH_SIZE = 20;

    Activity mActivity;
    /**
     * Set only by mServiceConn when it connects, and set back to null on disconnect, on binding
     * death and in onDestroy. A null value is what isConnectedToService treats as "not connected".
     */
    IInAppBillingService mService;

    static final String STORE_NAME = "Google";

    @Override
    public String getStoreName() {
        return STORE_NAME;
    }
    
    @Override
    public void setUserInformation(String userId, String accountId) {

    }

    /**
     * The binding is asynchronous. Until onServiceConnected fires, mService stays null and every
     * operation reports the service as unavailable.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
    	
    	@Override
		public void onBindingDied(ComponentName name) {
    		mService = null;
    		SendTelemetryMessageToUnity("IAPService_binding_died");
		}
    	
		@Override
        public void  onServiceDisconnected(ComponentName name) {
            mService = null;
            SendTelemetryMessageToUnity("IAPService_disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            SendTelemetryMessageToUnity("IAPService_connected");
        }
    };

    @Override
    public void onCreate(Activity activity) {
        WSOPLog.v(TAG, "onCreate");
        mActivity = activity;
        connectToServer();
    }

    /**
     * Binds only when there is no live service, so repeated calls from isConnectedToService do not
     * stack bindings while already connected. The explicit package limits the bind intent to the
     * Play Store app.
     */
    private void connectToServer() {
        if (mService == null) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Releases the binding and drops both references. Calls made after this see a null mService
     * and mActivity.
     */
    @Override
    public void onDestroy() {
        if (mServiceConn != null) {
            mActivity.unbindService(mServiceConn);
        }
        mService = null;
        mActivity = null;
    }

	@Override
	public boolean isBillingSupported() {
		return isConnectedToService();
	}
    
    @Override
    public void getPurchases()
    {
    	// The whole query runs off the caller's thread because the AIDL calls block. The result
    	// reaches Unity only as a message, never as a return value.
    	Runnable task = new Runnable(){
			public void run() 
			{
		    	JSONArray jsonPurchases = new JSONArray();
				
				try
		        {
		        	if(isConnectedToService())
		            {	
				        boolean done = false;
				        String continuationToken = null;
				        Bundle responseBundle;
				        
				        while(!done)
				        {
				        	// Passes API version 3 and the "inapp" type. A null continuation token
				        	// asks for the first page, and each later token asks for the page
				        	// after it.
				        	responseBundle = mService.getPurchases(3, mActivity.getApplicationContext().getPackageName(), "inapp", continuationToken );
			        	
				        	int responseCode = responseBundle.getInt(BUY_INTENT_BUNDLE_RESPONSE_CODE);
				            if (responseCode == OK)
				            {   
				            	continuationToken = responseBundle.getString(IAP_GETPURCHASES_CONTINUATION_TOKEN);
                                ArrayList<String> purchaseDataList = responseBundle.getStringArrayList(IAP_GETPURCHASES_PURCHASE_DATA_LIST);
                                ArrayList<String> signatureList = responseBundle.getStringArrayList(IAP_GETPURCHASES_SIGNATURE_LIST);
                                
                                if(purchaseDataList != null && signatureList != null){
                                	for(int i=0; i < purchaseDataList.size(); i++) {
                                		String purchaseData = purchaseDataList.get(i);
                                		String signature = signatureList.get(i);
                                		
                                		// Each entry is the store's purchase JSON with the raw
                                		// string and its signature added. Unity therefore gets
                                		// both the parsed fields and the exact signed text.
                                		JSONObject json = new JSONObject(purchaseData);
		        					    
		        					    json.put(JSON_RECEIPT, purchaseData);
		        					    json.put(JSON_SIGNATURE, signature);
	                                	jsonPurchases.put(json);
	                                }
                                }
                            
                                // The loop ends when a page has no continuation token or the
                                // response code is not OK. For example, with two pages, the first
                                // returns a token, the second returns null, and the loop stops.
                                if (continuationToken == null) 
                                {
                                    done = true;
                                }
				            }
				            else
				            {
				            	done = true;
				            }
				        }
		            }
		        } 
		        catch(Exception e)
		        {
		        }
		        
		        // An exception is swallowed, yet any purchases already gathered are still sent.
		        // When nothing was collected, whether because the service was down, the call
		        // failed or there was nothing pending, Unity gets no message.
		        if(jsonPurchases.length() > 0)
		        {
		        	UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnGetUnfinishedTransactions", jsonPurchases.toString()); 
		        }
			}
    	};
    	
    	Thread thread = new Thread(task);
    	thread.start();
    }
    
    @Override 
    public void getAllItems(String[] items) 
    {
    	WSOPLog.v(TAG, "GetAllItems");

    	// Copies the SKUs into a final array so the background task can read them. The "" + sku
    	// concatenation turns a null entry into the string "null".
    	final String [] finalItems = new String[items.length];
    	
		for(int i = 0; i < items.length; i++)
		{
			String sku = items[i];
			finalItems[i] = "" + sku;
		}
    	
    	Runnable task = new Runnable(){
			public void run() 
			{
				if(isConnectedToService())
		    	{
		    		try 
		    		{			
						JSONObject responseToUnity = new JSONObject();
						JSONArray itemsResponseList = new JSONArray();
						JSONArray invalidSkusResponseList = new JSONArray();

						int itemsProcessed = 0;
						// Walks the list in chunks of GET_ITEMS_BATCH_SIZE. With 45 SKUs,
						// itemsProcessed goes 0, 20, 40 and then 60, so the chunks are 0–19, 20–39
						// and 40–44, and the i < length check cuts the last chunk short.
						while(itemsProcessed < finalItems.length)
						{
		    				ArrayList<String> skuList = new ArrayList<>();
	
		    				for(int i = itemsProcessed; i < itemsProcessed+GET_ITEMS_BATCH_SIZE; i++)
		    				{
		    					if(i < finalItems.length)
		    					{
		    						String sku = finalItems[i];
		    						skuList.add(sku);
		    					}
		    				}
	
					        Bundle getSkuRequest = new Bundle();
		    				getSkuRequest.putStringArrayList("ITEM_ID_LIST", skuList);
		    			
		    				// Asks for details of up to 20 SKUs at once. Results from every chunk
		    				// are collected into itemsResponseList before anything is sent.
		    				Bundle skuDetails = mService.getSkuDetails(3, mActivity.getApplicationContext().getPackageName(), "inapp", getSkuRequest);

		    				int response = skuDetails.getInt("RESPONSE_CODE");
		    			
		    				if (response != OK)
		    				{
			        			WSOPLog.e(TAG, "response = " + response);
		    					SendErrorToUnity("OnGetAllItemsError", response, "get_all_items_" + response);
		    					// A non-OK code from any chunk discards the results of earlier
		    					// chunks. Unity gets only OnGetAllItemsError, with the code in
		    					// both the "code" field and the description.
		    					return;
		    				}

		    				ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
		    			
		    				for (String thisResponse : detailsList) {
		    					JSONObject object = new JSONObject(thisResponse);
		    					itemsResponseList.put(object);
		    				}

		    				// SKUs the store returned no details for are reported per chunk, so
		    				// Unity can tell unknown product IDs apart from failed requests.
		    				ArrayList<String> invalidSkus = getInvalidSkus(skuList, detailsList);
		    				for (String invalidSku : invalidSkus) {
		    					invalidSkusResponseList.put(invalidSku);
		                    }

		    				// Advances by the full batch size even when the last chunk is shorter,
		    				// which is what ends the loop.
		    				itemsProcessed += GET_ITEMS_BATCH_SIZE;
		    			}
						
						responseToUnity.put("items", itemsResponseList);
						responseToUnity.put("invalid_skus", invalidSkusResponseList);
						
						// The single success message holds "items", which are the store's detail
						// objects as returned, and "invalid_skus". It is pretty-printed with an
						// indent of 4.
						UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnGetAllItemsDone", responseToUnity.toString(4));
					} 
		    		catch(Exception e) 
					{
		    			if(e.getMessage() != null)
                        {
		    				WSOPLog.e(TAG, "GetAllItems: " + e.getMessage());
		    				SendErrorToUnity("OnGetAllItemsError", ERROR, "get_all_items_" + e.getMessage());	
                        }
		    			else
                        {
                            WSOPLog.e(TAG, "null exception");
                            SendErrorToUnity("OnGetAllItemsError", ERROR,"get_all_items_exception");
                        }
					}
		    	}
				else
		    	{
		    		SendErrorToUnity("OnGetAllItemsError", ERROR, "get_all_items_service_unavailable");
		    	}				
			}
    	};
    	
    	Thread thread = new Thread(task);
    	thread.start();
    }
    
    /**
     * Works out which requested SKUs have no entry in the details response by checking for the SKU
     * as a quoted string in each details JSON.
     */
    private ArrayList<String> getInvalidSkus(ArrayList<String> requestedSkus, ArrayList<String> detailsList) {

    	ArrayList<String> invalidSkus = new ArrayList<>();

        // Если в ответе не пришло деталей всех продуктов - значит какие-то их requestedSkus невалидные.
        if(detailsList.size() != requestedSkus.size()) {

            // Example: for requested ["a","b"] and one details string containing "\"a\"", the
            // result is ["b"]. Any quoted occurrence counts as a match, not only the productId
            // field.
            for(String requestedProductId : requestedSkus) {

                boolean requestedProductIdFound = false;

                for(String productDetailsJson : detailsList) {
                    if(productDetailsJson.contains("\"" + requestedProductId + "\"")) {
                        requestedProductIdFound = true;
                        break;
                    }
                }

                if(!requestedProductIdFound) {
                    invalidSkus.add(requestedProductId);
                }
            }
        }

        return invalidSkus;
    }

    /**
     * Runs on the caller's thread. On success it only launches the Play purchase screen. The
     * outcome arrives later through the activity result with request code PURCHASE_REQUEST_ID.
     */
    @Override 
	public void purchaseItem(String sku, String developerPayload, String extra) 
	{
    	if(isConnectedToService())
    	{
    		try 
    		{
    			// Stored before the request so that a later onPurchaseCanceled with ALREADY_OWNED
    			// can look up the purchase for this SKU.
    			currentItemSku = sku; // save to process puchased intent callback

    			WSOPLog.d(TAG, "Purchasing Item " + mActivity.getApplicationContext().getPackageName() + " " + sku + "  inapp ");
        			        			
    			// Passes developerPayload to the store with the buy request. "" + sku turns a null
    			// SKU into "null".
    			Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getApplicationContext().getPackageName(), "" + sku, "inapp", developerPayload);
                		                		
        		int response = buyIntentBundle.getInt(BUY_INTENT_BUNDLE_RESPONSE_CODE);
        		if (response == OK) 
        		{
        			SendTelemetryMessageToUnity("purchase_intent_sent");
        				        		
            		PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT_BUNDLE_KEY);
                    mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_ID, new Intent(), 0, 0, 0);
        		}
        		else
        		{	        			
        			SendTelemetryToUnity("SendTelemetryEvent", "purchase_item_" + response);
            			
        			// When the item is already owned, the existing purchase is sent to Unity as
        			// OnPurchaseDone and no error follows. If no owned purchase with this SKU is
        			// found, the code falls through to OnPurchaseError.
        			if(response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
        			{
        				if(completeItemPurchase(sku))
        					return;
        			}
        			
        			SendErrorToUnity("OnPurchaseError", response, "");
        		}
    		} 
    		catch (Exception e) 
    		{
    			// Exceptions, including a null PendingIntent, end here. The detail goes only to
    			// telemetry, and Unity gets the generic ERROR code with an empty description.
    			String err = (e.getMessage() != null) ? ("purchase_item_" + e.getMessage()) : "purchase_item_exception" ;
    			SendTelemetryToUnity("SendTelemetryEvent", err);
    			SendErrorToUnity("OnPurchaseError", ERROR, "");
    		}		
    	}
		else
    	{
    		SendErrorToUnity("OnPurchaseError", ERROR, "");
    	}

	}

    @Override
    public void consumePurchase(String uid, String sku){
    	
		Runnable task = new Runnable(){
			public void run() 
			{
				try
				{
					isConnectedToService();
												
					// Finds the consume token by searching owned purchases for this SKU. If none
					// matches, getItemPurchase returns null, the call throws, and the catch path
					// reports OnConsumePurchaseError.
					String consumeToken = getItemPurchase(sku).getString(JSON_ATTR_TOKEN);
					
					SendTelemetryMessageToUnity("consuming_purchase");
					int responseCode = mService.consumePurchase(3, mActivity.getApplicationContext().getPackageName(), consumeToken);
					
					if(responseCode != OK)
	        		{
	        			UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "SendTelemetryEvent", "google,error_consume_response_code_" + responseCode);
	        			
	        			// ITEM_NOT_OWNED ends the task with OnConsumePurchaseError and returns
	        			// early, so it skips the success message below.
	        			if(responseCode == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED)
	        			{
	        				SendTelemetryToUnity("SendTelemetryEvent", "error_consume_item_not_owned");
	        				UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnConsumePurchaseError", sku);
	        				return;
	        			}		        			
	        		}
					
			        SendTelemetryMessageToUnity("purchase_consumed ");
			        UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnConsumePurchaseSuccess", sku);
					return;
				}
				catch(Exception e)
				{
					String err = (e.getMessage() != null) ? ("error_consume_" + e.getMessage()) : "error_consume_exception";
                    SendTelemetryToUnity("SendTelemetryEvent", err);	
				}
				// Reached only from the catch block, because both non-exception paths above
				// return.
				UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnConsumePurchaseError", sku);	
			}
		};
		Thread th = new Thread(task);
		th.start();
				
    }
    
    @Override
    public void onPurchaseDone(String data, String signature) 
    {
    	// A null data is only recorded as telemetry. SendPurchaseDone then falls back to sending
    	// the raw data as it is.
    	if (data == null) 
    	{
        	SendTelemetryToUnity("SendTelemetryEvent", "on_purchase_done_data_null");
         }
            
        SendTelemetryMessageToUnity("purchase_success_0");
        SendPurchaseDone(data, signature);	    	
    }

    @Override
    public void onPurchaseCanceled(int responseCode)
    {    	
    	SendTelemetryMessageToUnity("purchase_cancelled_" + responseCode);
    	
    	// Recovers the purchase of the SKU last passed to purchaseItem. If it is found,
    	// OnPurchaseDone is sent instead of an error.
    	if(responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) // user already bought item
    	{
    		if(completeItemPurchase(currentItemSku))
    			return;
            SendTelemetryToUnity("SendTelemetryEvent", "on_purchase_done_cancelled_" + responseCode);	
			SendErrorToUnity("OnPurchaseError", responseCode, "");
		    return;
    	}
    	else // general purchase cancelation
    	{
    		SendTelemetryToUnity("SendTelemetryEvent", "on_purchase_done_cancelled_" + responseCode);	
			SendErrorToUnity("OnPurchaseError", responseCode, "");
    	}
    }
    
    
    @Override
    public void onPurchaseError(int responseCode)
    {
    	SendTelemetryToUnity("SendTelemetryEvent", "on_purchase_done_result_error_" + responseCode);	
    	SendErrorToUnity("OnPurchaseError", ERROR, "");	
	}
    
    /**
     * Builds the same receipt shape as getPurchases. If the data cannot be parsed, it still sends
     * OnPurchaseDone with the raw string so the purchase is not lost on the Unity side, and logs
     * the failure as telemetry.
     */
    private void SendPurchaseDone(String data, String signature)
    {    	
		try 
		{
            JSONObject json = new JSONObject(data);
            
		    json.put(JSON_RECEIPT, data);
		    json.put(JSON_SIGNATURE, signature);
		    UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnPurchaseDone", json.toString(4));
        } 
		catch(JSONException e) 
		{
			 SendTelemetryToUnity("SendTelemetryEvent",  "error_purchasedone_json");	
			 UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnPurchaseDone", data);  
		} 
		catch (Exception e) 
		{
			String err = (e.getMessage() != null) ? ("error_purchasedone_" + e.getMessage()) : "error_purchasedone_exception";
			SendTelemetryToUnity("SendTelemetryEvent", err);	
			UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnPurchaseDone", data);  
		}
    }
    
    /**
     * Also used as a reconnect trigger. With no service it logs telemetry and starts a new bind,
     * but returns false for this call, because the bind finishes later on mServiceConn.
     */
    private boolean isConnectedToService()
    {
    	if(mService == null)
    	{
    		SendTelemetryToUnity("SendTelemetryEvent", "service_disconnected");
    		connectToServer();
    		return false;
    	}
    	else
    		return true;
    }
    
    /**
     * Returns true only if an owned purchase for this SKU was found and sent to Unity as
     * OnPurchaseDone, using the same receipt and signature fields as a fresh purchase.
     */
    private boolean completeItemPurchase(String purchaseSku)
    {
    	JSONObject json = getItemPurchase(purchaseSku);
    	
    	if(json != null)
		{
    		SendTelemetryMessageToUnity("purchase_recovered");
            UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnPurchaseDone", json.toString());

	         return true;
    	}
    	
    	return false;    	
    }
    
    /**
     * Pages through owned "inapp" purchases and returns the first one whose SKU equals
     * purchaseSku, with "receipt" and "purchaseSignature" added. It returns null for a null SKU,
     * no connection, a non-OK response, no match or any exception.
     */
    private JSONObject getItemPurchase(String purchaseSku)
    {
    	try
        {
        	if(isConnectedToService() && purchaseSku != null)
            {	
		        boolean done = false;
		        String continuationToken = null;
		        Bundle responseBundle;
		        
		        while(!done)
		        {
		        	responseBundle = mService.getPurchases(3, mActivity.getApplicationContext().getPackageName(), "inapp", continuationToken );
	        	
		        	int responseCode = responseBundle.getInt(BUY_INTENT_BUNDLE_RESPONSE_CODE);
		            if (responseCode == OK)
		            {   
		            	continuationToken = responseBundle.getString(IAP_GETPURCHASES_CONTINUATION_TOKEN);
                        ArrayList<String> purchaseSkuList = responseBundle.getStringArrayList(IAP_GETPURCHASES_SKU_LIST);
                        ArrayList<String> purchaseDataList = responseBundle.getStringArrayList(IAP_GETPURCHASES_PURCHASE_DATA_LIST);
                        ArrayList<String> signatureList = responseBundle.getStringArrayList(IAP_GETPURCHASES_SIGNATURE_LIST);
                        
                        // The three lists are read as parallel arrays: index i of the SKU list,
                        // the data list and the signature list all describe the same purchase.
                        if(purchaseDataList != null && purchaseSkuList != null && signatureList != null){
                        	for(int i=0; i < purchaseDataList.size(); i++) {
                        		String ownedSku = purchaseSkuList.get(i);
                        		if(purchaseSku.equals(ownedSku)){
                        			String purchaseData = purchaseDataList.get(i);
                            		String signature = signatureList.get(i);
	                        		JSONObject json = new JSONObject(purchaseData);
			        					    
			        					    json.put(JSON_RECEIPT, purchaseData);
			        					    json.put(JSON_SIGNATURE, signature);

		                    		return json;
                        		}
                            }
                        }
                        
                    
                        // A page with no match goes on to the next page. The loop ends without a
                        // match only when there is no continuation token or a response is not OK.
                        if (continuationToken == null) 
                        {
	                        done = true;
                        }
		            }
		            else
		            {
		            	done = true;
		            }
		        }
            }
        } 
        catch(Exception e)
        {
        }
    	
    	return null;
    }	
    
    /**
     * Sends Unity a pretty-printed object of the form {"code": code, "description": description}
     * to the given method. Failures while building or sending are ignored.
     */
    private void  SendErrorToUnity(String methodName, int code, String description)
    {
    	WSOPLog.e(TAG, methodName + " error: " + code + "  description :" + description);
    	JSONObject  errorJson = new JSONObject();

		try 
		{
            errorJson.put("code", code);
            errorJson.put("description", description);
	        UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT , methodName, errorJson.toString(4));
        } 
		catch (Exception e) 
		{
		}
    }
    
    /**
     * Sends a plain-text event string, not JSON, to SendNativePurchaseTelemetryMessage. Any
     * exception from the send is dropped, so telemetry never interrupts a billing flow.
     */
    public void SendTelemetryMessageToUnity(String event)
    {	
        WSOPLog.d(TAG, event);

        try
		{
		    UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "SendNativePurchaseTelemetryMessage", event);
		}
		catch(Exception e)
		{
			
		}
    }
    
    /**
     * Sends {"store": "Google", "error": description} to the given Unity method. Every call here
     * uses "SendTelemetryEvent".
     */
    private  void  SendTelemetryToUnity(String methodName, String description)
    {
    	WSOPLog.d(TAG, methodName + " error: " + description);
    	JSONObject  errorJson = new JSONObject();
    	
		try 
		{
            errorJson.put("store", STORE_NAME);
            errorJson.put("error", description);
	        UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT , methodName, errorJson.toString(4));
        } 
		catch (Exception e) 
		{
		}
    }

	/**
	 * Neither app-update method does any work for this store. launchAppUpdate does nothing, and
	 * hasUpdateAvailable always reports false.
	 */
	@Override
	public void launchAppUpdate() {
	}

	@Override
	public boolean hasUpdateAvailable() {
		return false;
	}


}
