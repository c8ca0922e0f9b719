/*
 * Defines the asynchronous billing operations and the listener interfaces that carry their results
 * back. Each operation takes a listener; results arrive later through it, not as return values.
 */
package com.melravo.wsop.gp.billing.interactors;

import android.support.annotation.NonNull;

import com.melravo.wsop.gp.billing.models.Purchase;
import com.melravo.wsop.gp.billing.models.StoreCatalog;

import java.util.ArrayList;

public interface Purchases {
    void getUserPurchases(@NonNull UpdatePurchasesListener listener);
    /**
     * extraData is the only argument not marked NonNull here.
     */
    void purchaseItem(@NonNull String sku, @NonNull String developerPayload, String extraData, @NonNull PreparePurchaseListener listener);
    /**
     * purchases is the list searched for the token matching orderId or sku before consuming.
     */
    void consumePurchase(String orderId, @NonNull String sku, ArrayList<Purchase> purchases, @NonNull ConsumePurchaseListener listener);
    void getSkuDetails(String[] items, GetSkuDetailsListener listener);

    /**
     * Receives the owned purchases; failures arrive as an empty list rather than an error.
     */
    interface UpdatePurchasesListener {
        void updatePurchases(ArrayList<Purchase> purchases);
    }

    /**
     * Has only an error callback; a purchase that starts normally produces no call on it.
     */
    interface PreparePurchaseListener {
        void onPreparePurchaseError(int errorCode, String sku);
    }

    interface ConsumePurchaseListener {
        void onConsumePurchaseSuccess(String orderId, String sku);

        void onConsumePurchaseError(int errorCode);
    }

    interface GetSkuDetailsListener {
        void onSkuDetailsSuccess(StoreCatalog items);

        void onSkuDetailsError(int errorCode);
    }
}
