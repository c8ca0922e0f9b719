/*
 * Consumes one purchase token through IAPService as a Runnable on the background Handler. Success
 * or error goes back to the ConsumePurchaseListener with the order id and sku that the caller
 * passed in. When the service is unavailable, the same instance reconnects and reposts itself
 * until the retry limit is used up.
 */
package com.melravo.wsop.gp.billing.interactors;

import android.os.Handler;

import com.melravo.wsop.gp.WSOPBilling;
import com.melravo.wsop.gp.billing.service.IAPService;

public class ConsumePurchaseInteractor implements Runnable {
    private static final int RETRY_LIMIT = 3;
    private static final int RETRY_DELAY_MS = 1000;
    private String orderId;
    private String sku;
    private String purchaseToken;
    /**
     * Lives on this instance, not per run, so reposting `this` carries the count across attempts.
     */
    private int retryCount = 0;

    private IAPService service;

    private Handler backgroundHandler;

    private Purchases.ConsumePurchaseListener listener;

    ConsumePurchaseInteractor(String orderId, String sku, String purchaseToken, IAPService service, Handler backgroundHandler, Purchases.ConsumePurchaseListener listener) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.service = service;
        this.backgroundHandler = backgroundHandler;
        this.listener = listener;
    }

    @Override
    public void run() {
        int error = service.consumePurchase(purchaseToken);
        // 0 is success, 2 triggers a reconnect and retry
        switch (error) {
            case WSOPBilling.OK:
                listener.onConsumePurchaseSuccess(orderId, sku);
                break;
            case WSOPBilling.SERVICE_UNAVAILABLE:
                recoverConnection();
                break;
            default:
                listener.onConsumePurchaseError(error);
                break;
        }
    }

    /**
     * Allows up to three retries, so four consume attempts in all. On attempt four, retryCount is
     * already 3 and the listener gets the unavailable error.
     */
    private void recoverConnection() {
        if (retryCount < RETRY_LIMIT) {
            retryCount++;
            service.reconnect();
            // Reposting itself reruns run() after one second, giving reconnect() time to take
            // effect before the next consume.
            backgroundHandler.postDelayed(this, RETRY_DELAY_MS);
        } else {
            listener.onConsumePurchaseError(WSOPBilling.SERVICE_UNAVAILABLE);
        }

    }
}
