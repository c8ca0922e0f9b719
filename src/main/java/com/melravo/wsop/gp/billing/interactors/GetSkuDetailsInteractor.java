/*
 * Looks up store details for a set of product ids through IAPService on the background Handler. It
 * reports a StoreCatalog or an error code to GetSkuDetailsListener. A service-unavailable error
 * makes the same instance reconnect and repost itself, bounded by a retry limit. Other error codes
 * go straight to the listener.
 */
package com.melravo.wsop.gp.billing.interactors;

import android.os.Handler;

import com.melravo.wsop.gp.WSOPBilling;
import com.melravo.wsop.gp.billing.exceptions.IAPException;
import com.melravo.wsop.gp.billing.models.StoreCatalog;
import com.melravo.wsop.gp.billing.service.IAPService;

public class GetSkuDetailsInteractor implements Runnable {
    private static final int RETRY_LIMIT = 3;
    private static final int RETRY_DELAY_MS = 1000;
    /**
     * Passed unchanged to every attempt, so each retry queries the same product ids.
     */
    private String[] items;
    private Purchases.GetSkuDetailsListener listener;
    private int retryCount = 0;

    private IAPService service;

    private Handler backgroundHandler;

    GetSkuDetailsInteractor(String[] items, Purchases.GetSkuDetailsListener listener, IAPService service, Handler backgroundHandler) {
        this.items = items;
        this.listener = listener;
        this.backgroundHandler = backgroundHandler;
        this.service = service;
    }

    @Override
    public void run() {
        try {
            StoreCatalog res = service.getSkuDetails(items);
            listener.onSkuDetailsSuccess(res);
        } catch (IAPException e) {
            // The IAPException's code is forwarded to the listener as is, apart from the
            // unavailable case.
            int errorCode = e.getErrorCode();
            // error code 2 triggers a reconnect and retry
            if (errorCode == WSOPBilling.SERVICE_UNAVAILABLE) {
                recoverConnection();
            } else {
                listener.onSkuDetailsError(errorCode);
            }
        }
    }

    /**
     * Four attempts at most: retries 1 to 3 each reconnect and rerun after one second. A fourth
     * unavailable result reports SERVICE_UNAVAILABLE.
     */
    private void recoverConnection() {
        if (retryCount < RETRY_LIMIT) {
            retryCount++;
            service.reconnect();
            backgroundHandler.postDelayed(this, RETRY_DELAY_MS);
        } else {
            listener.onSkuDetailsError(WSOPBilling.SERVICE_UNAVAILABLE);
        }

    }
}
