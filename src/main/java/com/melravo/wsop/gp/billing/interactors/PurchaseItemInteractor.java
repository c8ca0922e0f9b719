package com.melravo.wsop.gp.billing.interactors;

import android.os.Handler;

import com.melravo.wsop.gp.WSOPBilling;
import com.melravo.wsop.gp.billing.exceptions.IAPException;
import com.melravo.wsop.gp.billing.service.IAPService;

/**
 * Starts a purchase of one sku through IAPService on the background Handler, passing the developer
 * payload and extra data along. Only failures reach the PreparePurchaseListener, keyed by sku.
 * When purchaseItem returns normally, this class makes no callback, so the outcome must arrive by
 * another route. A service-unavailable error reconnects and reposts this instance, up to a limit.
 */
public class PurchaseItemInteractor implements Runnable {
    private static final int RETRY_LIMIT = 3;
    private static final int RETRY_DELAY_MS = 1000;
    private String sku;
    private String developerPayload;
    private String extraData;

    private Purchases.PreparePurchaseListener listener;
    private IAPService service;
    private Handler backgroundHandler;
    private int retryCount = 0;

    PurchaseItemInteractor(String sku, String developerPayload, String extraData, Purchases.PreparePurchaseListener listener, IAPService service, Handler backgroundHandler) {
        this.backgroundHandler = backgroundHandler;
        this.service = service;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.extraData = extraData;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // No listener call follows a normal return; completion is not reported from here.
            service.purchaseItem(sku, developerPayload, extraData);
        } catch (IAPException e) {
            int errorCode = e.getErrorCode();
            // error code 2 triggers a reconnect and retry
            if (errorCode == WSOPBilling.SERVICE_UNAVAILABLE) {
                recoverConnection();
            } else {
                // The sku goes back with the code so the listener can tell which purchase failed.
                listener.onPreparePurchaseError(errorCode, sku);
            }
        }
    }

    /**
     * The counter belongs to the instance that is reposted. The sequence is three reconnects with
     * one-second delays, then the unavailable error for the sku.
     */
    private void recoverConnection() {
        if (retryCount < RETRY_LIMIT) {
            retryCount++;
            service.reconnect();
            backgroundHandler.postDelayed(this, RETRY_DELAY_MS);
        } else {
            listener.onPreparePurchaseError(WSOPBilling.SERVICE_UNAVAILABLE, sku);
        }

    }
}
