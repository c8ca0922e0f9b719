/*
 * Static helpers over the JSON purchaseData string. They build a receipt object from it plus its
 * signature, and pull out single fields. Each call parses the string anew, and malformed JSON
 * surfaces as JSONException. The extractors also throw when their key is absent, which
 * PurchasesInteractor catches to treat the token as not found.
 */
package com.melravo.wsop.gp.billing.parsers;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseParser {
    private static final String JSON_SIGNATURE = "purchaseSignature";
    private static final String JSON_RECEIPT = "receipt";
    private static final String JSON_ATTR_TOKEN = "purchaseToken";
    private static final String JSON_ATTR_SKU = "productId";
    private static final String JSON_ATTR_ORDERID = "orderId";

    @NonNull
    public static String createJsonReceipt(String purchaseData, String purchaseSignature) throws JSONException {
        return createJsonObjectReceipt(purchaseData, purchaseSignature).toString();
    }

    @NonNull
    public static JSONObject createJsonObjectReceipt(String purchaseData, String purchaseSignature) throws JSONException {
        // Starts from the purchase's own fields, so the receipt exposes productId, orderId and the
        // rest at top level.
        JSONObject json = new JSONObject(purchaseData);
        // Also keeps the exact original string, since re-serialising the parsed object need not
        // reproduce it byte for byte.
        json.put(JSON_RECEIPT, purchaseData);
        // Example: data {"orderId":"A"} with signature "s" gives
        // {"orderId":"A","receipt":"{\"orderId\":\"A\"}","purchaseSignature":"s"}.
        json.put(JSON_SIGNATURE, purchaseSignature);
        return json;
    }

    public static String extractPurchaseTokenFromPurchaseData(String purchaseData) throws JSONException {
        JSONObject j = new JSONObject(purchaseData);
        // The has() check makes a missing key an exception instead of optString's empty fallback,
        // so callers never mistake absence for a value.
        if (j.has(JSON_ATTR_TOKEN)) {
            return j.optString(JSON_ATTR_TOKEN);
        }
        throw new JSONException("missing field: " + JSON_ATTR_TOKEN);
    }

    /**
     * Same pattern for productId, the field that Purchase stores as sku.
     */
    public static String extractSkuFromPurchaseData(String purchaseData) throws JSONException {
        JSONObject j = new JSONObject(purchaseData);
        if (j.has(JSON_ATTR_SKU)) {
            return j.optString(JSON_ATTR_SKU);
        }
        throw new JSONException("missing field: " + JSON_ATTR_SKU);
    }

    public static String extractOrderIdFromPurchaseData(String purchaseData) throws JSONException {
        JSONObject j = new JSONObject(purchaseData);
        if (j.has(JSON_ATTR_ORDERID)) {
            return j.optString(JSON_ATTR_ORDERID);
        }
        throw new JSONException("missing field: " + JSON_ATTR_ORDERID);
    }
}
