// Stand-in for the Play Store's in-app billing service (version 3), which is not rebuilt: it looks
// products up in its catalog.json and answers unpaid. Nothing is owned, its buy screen answers
// that the user cancelled, and consuming finds no purchase. install() provides it to the app the
// way the device does, for the intent that WSOPBillingGoogle binds.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    protected final Context context;
    private final JSONObject catalog = new JSONObject();

    public PlayStoreBilling(Context context) {
        this.context = context;
        try (InputStream in = PlayStoreBilling.class.getResourceAsStream("catalog.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                catalog.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalog.json unreadable", e);
        }
    }

    public static void install(Application application, PlayStoreBilling service) {
        Intent bind = new Intent(BIND_ACTION).setPackage(PACKAGE);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(PACKAGE, PlayStoreBilling.class.getName()), service);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = catalog.optJSONObject(sku);
            if (product != null) {
                details.add(product.toString());
            }
        }
        Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The type and continuation token are ignored in this stub, while the Play Store's service
        // lists the user's owned purchases of that type.
        Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The sku and payload are ignored in this stub, while the Play Store's buy intent starts
        // the purchase of that sku.
        Intent buyScreen = new Intent(context, BuyScreen.class);
        Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // The token is ignored in this stub, while the Play Store's service answers 0 once it
        // consumes an owned purchase.
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    protected static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /**
     * The store's buy screen: the user has not paid.
     */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED));
            finish();
        }
    }
}
