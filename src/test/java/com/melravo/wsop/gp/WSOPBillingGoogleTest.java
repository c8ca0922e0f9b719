/*
 * Drives the game's Google billing object against PlayStoreBilling, or against PaidPlayStore where
 * a purchase must go through. Each answer is read as JSON from the last message sent to Unity's
 * in-app billing object. The tests cover the catalog and its batching, a call made before the
 * service connects, unpaid, paid and recovered purchases, routing of the buy screen's activity
 * results, and listing and consuming owned purchases. launch must run before any billing call,
 * because it sets both game and billing.
 */
package com.melravo.wsop.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PaidPlayStore;
import com.android.vending.billing.PlayStoreBilling;
import com.melravo.wsop.start.Calls;
import com.melravo.wsop.GameAppActivity;
import com.melravo.wsop.GameTest;
import com.melravo.wsop.start.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WSOPBillingGoogleTest extends GameTest {
    /**
     * Every answer is read back from messages sent to this Unity game object.
     */
    private static final String IAP = "InAppBillingGameObject";

    private GameAppActivity game;
    private WSOPBilling billing;

    /**
     * A non-null store replaces GameTest's device with a new Device built on it before launch. The
     * billing object is then taken from the activity's private mWSOPBilling field.
     */
    private void launch(PlayStoreBilling store) throws Exception {
        if (store != null) {
            device = new Device(store);
        }
        game = device.launch((String) null);
        billing = (WSOPBilling) Calls.field(game, "mWSOPBilling");
    }

    /**
     * Parses the last message for the given method as JSON and returns its code field; it fails if
     * no such message was sent.
     */
    private int errorCode(String method) throws Exception {
        return new JSONObject(message(IAP, method)).getInt("code");
    }

    @Test
    public void catalogAnswersKnownItemsAndNamesUnknownSkus() throws Exception {
        launch(null);
        // The store knows two of the three SKUs. Items come back in request order, and the unknown
        // SKU is listed under invalid_skus.
        billing.getAllItems(new String[]{"chips_small", "nope", "vip_week"});
        device.settle();
        JSONObject answer = new JSONObject(message(IAP, "OnGetAllItemsDone"));
        JSONArray items = answer.getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals("chips_small", items.getJSONObject(0).getString("productId"));
        // Prices come back in micros: 1990000 micros is 1.99 in the store's currency.
        assertEquals(1990000, items.getJSONObject(0).getLong("price_amount_micros"));
        assertEquals("vip_week", items.getJSONObject(1).getString("productId"));
        assertEquals("[\"nope\"]", answer.getJSONArray("invalid_skus").toString());
        assertEquals("Google", billing.getStoreName());
    }

    @Test
    public void catalogOf45SkusGoesInBatchesOf20AndComesBackInOneAnswer() throws Exception {
        List<Integer> batches = new ArrayList<>();
        // The anonymous store subclass records how many SKU IDs each getSkuDetails call receives,
        // then answers as the plain store does.
        launch(new PlayStoreBilling(device.app) {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                batches.add(skus.getStringArrayList("ITEM_ID_LIST").size());
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
        });
        String[] skus = new String[45];
        for (int i = 0; i < skus.length; i++) {
            // Only the last of the 45 SKUs, gold_bracelet, is known to the store; sku0 to sku43
            // are unknown.
            skus[i] = i == 44 ? "gold_bracelet" : "sku" + i;
        }
        billing.getAllItems(skus);
        device.settle();
        // The 45 IDs go to the store in batches of 20, 20 and 5, yet Unity gets one combined
        // answer holding 1 item and 44 invalid SKUs.
        assertEquals(List.of(20, 20, 5), batches);
        assertPrintedTimes(1, "UnitySendMessage InAppBillingGameObject OnGetAllItemsDone");
        JSONObject answer = new JSONObject(message(IAP, "OnGetAllItemsDone"));
        assertEquals(1, answer.getJSONArray("items").length());
        assertEquals(44, answer.getJSONArray("invalid_skus").length());
    }

    @Test
    public void catalogBeforeTheServiceConnectsFails() throws Exception {
        launch(null);
        // A second billing object from the factory is created on the running game and checked
        // before its service has connected, so it reports billing as unsupported.
        WSOPBilling early = WSOPBillingFactory.getWSOPBilling();
        early.onCreate(game);
        assertTrue(!early.isBillingSupported());
        early.getAllItems(new String[]{"chips_small"});
        // The error is awaited by polling the printed output every 10 ms, for up to 500 tries or
        // about 5 seconds, instead of calling settle.
        for (int i = 0; i < 500 && message(IAP, "OnGetAllItemsError") == null; i++) {
            Thread.sleep(10);
        }
        JSONObject error = new JSONObject(message(IAP, "OnGetAllItemsError"));
        assertEquals(6, error.getInt("code"));
        assertEquals("get_all_items_service_unavailable", error.getString("description"));
        early.onDestroy();
    }

    @Test
    public void unpaidPurchaseEndsInPurchaseErrorCancelled() throws Exception {
        launch(null);
        // The default store takes no payment: the purchase intent is still sent, but the result is
        // error code 1 and no OnPurchaseDone.
        billing.purchaseItem("chips_small", "payload", "extra");
        device.settle();
        assertPrinted("UnitySendMessage InAppBillingGameObject SendNativePurchaseTelemetryMessage purchase_intent_sent");
        assertEquals(1, errorCode("OnPurchaseError"));
        assertNull(message(IAP, "OnPurchaseDone"));
    }

    @Test
    public void paidPurchaseIsDoneAndAnOwnedItemIsRecovered() throws Exception {
        // PaidPlayStore completes purchases and keeps owned items in its owned map; the value
        // stored there is the receipt Unity receives, and the signature starts with signed:.
        PaidPlayStore store = new PaidPlayStore(device.app);
        launch(store);
        billing.purchaseItem("chips_large", "payload-1", "extra");
        device.settle();
        JSONObject done = new JSONObject(message(IAP, "OnPurchaseDone"));
        assertEquals("chips_large", done.getString("productId"));
        assertEquals(store.owned.get("chips_large"), done.getString("receipt"));
        assertTrue(done.getString("purchaseSignature").startsWith("signed:"));

        clearPrinted();
        // Buying an item that is still owned reports purchase_recovered and returns the existing
        // purchase, with token token-chips_large, instead of an error.
        billing.purchaseItem("chips_large", "payload-2", "extra");
        device.settle();
        assertPrinted("UnitySendMessage InAppBillingGameObject SendNativePurchaseTelemetryMessage purchase_recovered");
        assertEquals("token-chips_large", new JSONObject(message(IAP, "OnPurchaseDone")).getString("purchaseToken"));
        assertNull(message(IAP, "OnPurchaseError"));
    }

    @Test
    public void buyScreenAnswersWithoutDataOrCodeAndOwnedAnswerAreRouted() throws Exception {
        PaidPlayStore store = new PaidPlayStore(device.app);
        launch(store);
        // An OK result with RESPONSE_CODE 0 but no purchase data still ends in error code 6.
        game.onActivityResult(WSOPBilling.PURCHASE_REQUEST_ID, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertEquals(6, errorCode("OnPurchaseError"));

        clearPrinted();
        // A cancelled result with no intent gives error code 1.
        game.onActivityResult(WSOPBilling.PURCHASE_REQUEST_ID, Activity.RESULT_CANCELED, null);
        assertEquals(1, errorCode("OnPurchaseError"));

        clearPrinted();
        // A RESPONSE_CODE stored as a long, 5L, is still read: the error code is 6, and the
        // telemetry names result error 5.
        game.onActivityResult(WSOPBilling.PURCHASE_REQUEST_ID, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 5L));
        assertEquals(6, errorCode("OnPurchaseError"));
        assertTrue(message(IAP, "SendTelemetryEvent").contains("on_purchase_done_result_error_5"));

        billing.purchaseItem("chips_medium", "p", "x");
        device.settle();
        clearPrinted();
        // clearPrinted runs after the chips_medium purchase has settled, so the done message read
        // here comes only from this result. A cancelled result with RESPONSE_CODE 7 is routed to
        // OnPurchaseDone for chips_medium.
        game.onActivityResult(WSOPBilling.PURCHASE_REQUEST_ID, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 7));
        device.settle();
        assertEquals("chips_medium", new JSONObject(message(IAP, "OnPurchaseDone")).getString("productId"));

        clearPrinted();
        // Request code 12 is not the purchase request ID, so nothing is sent to Unity.
        game.onActivityResult(12, Activity.RESULT_OK, null);
        assertEquals(0, printed("UnitySendMessage").size());
    }

    @Test
    public void unpaidStoreOwnsNothingAndConsumesNothing() throws Exception {
        launch(null);
        // With the default store nothing is owned, so no unfinished-transactions list is sent, and
        // the consume error carries the product ID as its text.
        billing.getPurchases();
        billing.consumePurchase("uid", "chips_small");
        device.settle();
        assertNull(message(IAP, "OnGetUnfinishedTransactions"));
        assertEquals("chips_small", message(IAP, "OnConsumePurchaseError"));
        assertNull(message(IAP, "OnConsumePurchaseSuccess"));
    }

    @Test
    public void paidStoreListsOwnedPurchasesAndConsumesThem() throws Exception {
        PaidPlayStore store = new PaidPlayStore(device.app);
        launch(store);
        billing.purchaseItem("vip_week", "payload", "extra");
        device.settle();
        billing.getPurchases();
        device.settle();
        JSONArray owned = new JSONArray(message(IAP, "OnGetUnfinishedTransactions"));
        assertEquals(1, owned.length());
        assertEquals("vip_week", owned.getJSONObject(0).getString("productId"));

        // Consuming the one owned item answers success with its ID and empties the store's owned
        // map.
        billing.consumePurchase("uid", "vip_week");
        device.settle();
        assertEquals("vip_week", message(IAP, "OnConsumePurchaseSuccess"));
        assertTrue(store.owned.isEmpty());
    }
}
