/*
 * Implements Purchases by wrapping each request in a matching interactor Runnable posted to one
 * shared background Handler. All interactors use the same IAPService and Handler, so they run one
 * at a time in posting order, retries included. Consuming needs a purchase token, which is looked
 * up synchronously on the caller's thread from the caller-supplied purchase list. The order id is
 * tried first, then the sku.
 */
package com.melravo.wsop.gp.billing.interactors;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.melravo.wsop.gp.WSOPBilling;
import com.melravo.wsop.gp.billing.models.Purchase;
import com.melravo.wsop.gp.billing.parsers.PurchaseParser;
import com.melravo.wsop.gp.billing.service.IAPService;

import java.util.ArrayList;

public class PurchasesInteractor implements Purchases {
    private Handler backgroundHandler;
    private IAPService service;

    public PurchasesInteractor(@NonNull IAPService service, @NonNull Handler backgroundHandler) {
        this.backgroundHandler = backgroundHandler;
        this.service = service;
    }

    @Override
    public void getUserPurchases(@NonNull UpdatePurchasesListener listener) {
        backgroundHandler.post(new GetPurchasesInteractor(listener, service, backgroundHandler));
    }

    @Override
    public void purchaseItem(@NonNull String sku, @NonNull String developerPayload, String extraData, @NonNull PreparePurchaseListener listener) {
        backgroundHandler.post(new PurchaseItemInteractor(sku, developerPayload, extraData, listener, service, backgroundHandler));
    }

    @Override
    public void consumePurchase(@NonNull String orderId, @NonNull String sku, ArrayList<Purchase> purchases, @NonNull ConsumePurchaseListener listener) {
        // Falls back to the sku when no purchase has this order id or its data lacks a parseable
        // token. Example: orderId "A" is absent and the second purchase has sku "gold"; that
        // purchase's token is used.
        String purchaseToken = getPurchaseTokenFromOrderId(orderId, purchases);
        purchaseToken = purchaseToken == null ? getPurchaseTokenFromSku(sku, purchases) : purchaseToken;

        if (purchaseToken != null) {
            // Only the service call runs on the background thread; the token lookup above has
            // already finished.
            backgroundHandler.post(new ConsumePurchaseInteractor(orderId, sku, purchaseToken, service, backgroundHandler, listener));
        } else {
            // no matching purchase token found
            listener.onConsumePurchaseError(WSOPBilling.ITEM_NOT_OWNED);
        }
    }

    @Override
    public void getSkuDetails(String[] items, GetSkuDetailsListener listener) {
        backgroundHandler.post(new GetSkuDetailsInteractor(items, listener, service, backgroundHandler));
    }

    /**
     * Returns the token of the first purchase whose sku matches. It returns null when none match
     * or when that first match's data fails to parse; later matches are never tried.
     */
    private String getPurchaseTokenFromSku(String sku, ArrayList<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.sku.equals(sku)) {
                String token = null;
                try {
                    token = PurchaseParser.extractPurchaseTokenFromPurchaseData(purchase.purchaseData);
                } catch (Exception e) {
                    return null;
                }
                return token;
            }
        }
        return null;
    }

    /**
     * Same search keyed on orderId: the first match decides, and a parse failure yields null so
     * the caller can fall back to sku.
     */
    private String getPurchaseTokenFromOrderId(String orderId, ArrayList<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.orderId.equals(orderId)) {
                String token = null;
                try {
                    token = PurchaseParser.extractPurchaseTokenFromPurchaseData(purchase.purchaseData);
                } catch (Exception e) {
                    return null;
                }
                return token;
            }
        }
        return null;
    }
}
