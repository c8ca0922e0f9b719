/*
 * A purchase is recorded as owned as soon as getBuyIntent builds it, before the buy screen runs.
 * The screen only echoes the data and signature back with a response code, in the extras that
 * IAPHelper.processIntentSuccess reads. getPurchases reports owned items in the order they were
 * bought, and consumePurchase frees an item by its token so it can be bought again.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Play Store set to paid, for tests alone: its buy screen completes the purchase, the item is
 * then owned until it is consumed, and an owned item cannot be bought again (code 7).
 */
public class PaidPlayStore extends PlayStoreBilling {
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /** Owned purchases by SKU: the purchase JSON. */
    public final Map<String, String> owned = new LinkedHashMap<>();

    public PaidPlayStore(Context context) {
        super(context);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
        // The three lists are parallel: the LinkedHashMap gives keys, values and signatures the
        // same order.
        ArrayList<String> signatures = new ArrayList<>();
        for (String data : owned.values()) {
            signatures.add(sign(data));
        }
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (owned.containsKey(sku)) {
            return response(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
        }
        String data;
        try {
            // For a SKU of chips, the data hold orderId GPA.chips and purchaseToken token-chips,
            // which consumePurchase turns back into the SKU.
            data = new JSONObject().put("productId", sku).put("orderId", "GPA." + sku)
                    .put("purchaseToken", "token-" + sku).put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(sku, data);
        Intent screen = new Intent(context, PaidBuyScreen.class)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
        Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
        // Every buy screen uses request code 1 and the same component, so the platform treats them
        // as one PendingIntent; FLAG_UPDATE_CURRENT puts the newest purchase's extras in it.
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 1, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Tokens not made here, or tokens for items no longer owned, go to the parent's handling.
        if (purchaseToken.startsWith("token-") && owned.remove(purchaseToken.substring("token-".length())) != null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return super.consumePurchase(apiVersion, packageName, purchaseToken);
    }

    /**
     * Deterministic, so tests can compute the signature expected for given data.
     */
    static String sign(String data) {
        return "signed:" + Integer.toHexString(data.hashCode());
    }

    /** The buy screen of a paid purchase. */
    public static class PaidBuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Copies the launching intent's extras, the purchase data and signature, and adds
            // RESPONSE_CODE as an int.
            setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK));
            finish();
        }
    }
}
