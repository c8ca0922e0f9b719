/*
 * Implements IAPClientInterface callbacks by turning billing models into strings and forwarding
 * them to the Unity object "InAppBillingGameObject", using the same Unity method names as
 * WSOPBillingGoogle. Purchases become receipt JSON built by PurchaseParser, catalogs become
 * {"items", "invalid_skus"}, and errors become {"code", "description"}. Each callback sends its
 * message directly on the calling thread.
 */
package com.melravo.wsop.gp;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.melravo.wsop.gp.billing.IAPClientInterface;
import com.melravo.wsop.gp.billing.models.ProductDetail;
import com.melravo.wsop.gp.billing.models.Purchase;
import com.melravo.wsop.gp.billing.models.StoreCatalog;
import com.melravo.wsop.gp.billing.parsers.PurchaseParser;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSOPInAppPurchasesClient implements IAPClientInterface { 

	/**
	 * Uses the same log tag as WSOPBillingGoogle, so messages from both classes show up together.
	 */
	private static final String TAG = "WSOPBillingGoogle";
	private static final String IAP_GAME_OBJECT = "InAppBillingGameObject";

	WSOPInAppPurchasesClient() {

	}
	@Override
	public void OnGetAllItemsDone(StoreCatalog items) {
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnGetAllItemsDone", parseSkuDetailsToJson(items));
	}

	@Override
	public void OnGetAllItemsError(int code, String msg) {
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnGetAllItemsError", createErrorJson(code, msg));
	}

	@Override
	public void OnPurchaseDone(Purchase purchase) {
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnPurchaseDone", createPurchaseReceiptJson(purchase));
	}

	@Override
	public void OnPurchaseCanceled(int code) {
		SendTelemetryEvent("purchase_cancelled_" + code);
		// Reports a cancel as telemetry first, then as an ordinary purchase error with an empty
		// description.
		OnPurchaseError(code, "");
	}

	@Override
	public void OnPurchaseError(int code, String msg) {
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnPurchaseError", createErrorJson(code, msg));
	}

	@Override
	public void OnGetUserPurchases(ArrayList<Purchase> purchases) {
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnGetUserPurchases", parseUserPurchasesToJson(purchases));
	}

	@Override
	public void OnConsumePurchaseSuccess(String product) {
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnConsumePurchaseSuccess", product);
	}

	@Override
	public void OnConsumePurchaseError(int code) {
		// Sends the error code as a string, whereas WSOPBillingGoogle sends the SKU under this
		// same method name.
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "OnConsumePurchaseError", String.valueOf(code));
	}

	@Override
	public void SendTelemetryEvent(String event) {
		UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, "SendNativePurchaseTelemetryMessage", event);
	}

	@Override
	public int getClientVersionNumber() {
		try {
			PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager()
					.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns 0 when the package lookup fails for any reason.
		return 0;
	}

	@Deprecated
	@Override
	public void SendTelemetryToUnity(String methodName, String store, String description) {
		WSOPLog.d(TAG, methodName + " error: " + description);

		try {
			JSONObject errorJson = new JSONObject();
			errorJson.put("store", store);
			errorJson.put("error", description);
			UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, methodName, errorJson.toString(4));
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage(IAP_GAME_OBJECT, methodName, "");
		}
	}

	private String createPurchaseReceiptJson(Purchase purchase) {

		try {
			return PurchaseParser.createJsonReceipt(purchase.purchaseData, purchase.signatureData);
		} catch(JSONException e) {
			// Falls back to the raw purchase string, so Unity still gets OnPurchaseDone when the
			// receipt cannot be built.
			return purchase.purchaseData;
		}
	}


	private String createErrorJson(int code, String msg) {
		JSONObject  errorJson = new JSONObject();

		try {
			errorJson.put("code", code);
			errorJson.put("description", msg);
			return errorJson.toString(4);
		} catch (Exception e)  {
			// On failure, Unity gets an empty string instead of JSON.
			return "";
		}
	}

	private String parseUserPurchasesToJson(ArrayList<Purchase> purchases) {

		JSONArray json = new JSONArray();
		// Purchases that fail to convert are skipped, so the array can hold fewer entries than the
		// input list, and an empty input gives "[]".
		for (Purchase purchase : purchases)  {
			try {
				JSONObject j = PurchaseParser.createJsonObjectReceipt(purchase.purchaseData, purchase.signatureData);
				json.put(j);
			} catch (JSONException e) {

			}
		}
		String data = json.toString();

		Log.d("userPurchases", data);
		return data;
	}

	private String parseSkuDetailsToJson(StoreCatalog catalog) {
		JSONObject jsonDetails = new JSONObject();
		JSONArray itemsJsonList = new JSONArray();
		JSONArray invalidSkuJsonList = new JSONArray();

		// A JSONException stops filling partway. The object built so far is still returned, so
		// "invalid_skus", and possibly "items", can be missing.
		try {

			for (ProductDetail item : catalog.items) {
				itemsJsonList.put(createProductDetailJson(item));
			}

			jsonDetails.put("items", itemsJsonList);

			for (String invalidProductId : catalog.invalidProductIds) {
				invalidSkuJsonList.put(invalidProductId);
			}

			jsonDetails.put("invalid_skus", invalidSkuJsonList);
		} catch (JSONException e) {

		}

		return jsonDetails.toString();
	}

	/**
	 * Maps the model onto the store's detail field names, such as "price_amount_micros" and
	 * "price_currency_code", keeping the same shape Unity receives from
	 * WSOPBillingGoogle.getAllItems.
	 */
	private JSONObject createProductDetailJson(ProductDetail detail) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("productId", detail.productId);
		json.put("type", detail.type);
		json.put("price", detail.price);
		json.put("price_amount_micros", detail.priceAmountMicros);
		json.put("price_currency_code", detail.priceCurrencyCode);
		json.put("title", detail.title);
		json.put("description", detail.description);
		return json;
	}
}
