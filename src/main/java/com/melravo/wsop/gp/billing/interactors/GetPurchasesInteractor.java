/*
 * Fetches the user's owned purchases from IAPService on the background Handler and hands them to
 * the UpdatePurchasesListener. A service-unavailable error triggers reconnect-and-repost of this
 * same Runnable. Every other failure, including running out of retries, is reported as an empty
 * list.
 */
package com.melravo.wsop.gp.billing.interactors;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.melravo.wsop.gp.WSOPBilling;
import com.melravo.wsop.gp.billing.exceptions.IAPException;
import com.melravo.wsop.gp.billing.models.Purchase;
import com.melravo.wsop.gp.billing.service.IAPService;

import java.util.ArrayList;

public class GetPurchasesInteractor implements Runnable {
    private static final int RETRY_LIMIT = 3;
    private static final int RETRY_DELAY_MS = 1000;
    private int retryCount = 0;

    private IAPService service;
    private Handler backgroundHandler;
    private Purchases.UpdatePurchasesListener listener;

    GetPurchasesInteractor(@NonNull Purchases.UpdatePurchasesListener listener, @NonNull IAPService service, @NonNull Handler backgroundHandler) {
        this.backgroundHandler = backgroundHandler;
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The listener receives the service's list directly on the background thread.
            listener.updatePurchases(service.getPurchases());
        } catch (IAPException e) {
            // error code 2 triggers a reconnect and retry
            if (e.getErrorCode() == WSOPBilling.SERVICE_UNAVAILABLE) {
                recoverConnection();
            } else {
                // The listener gets no error code, so a failed query looks the same to it as a
                // user with no purchases.
                listener.updatePurchases(new ArrayList<Purchase>());
            }
        }
    }

    /**
     * retryCount persists across reposts. Three unavailable results each trigger a reconnect and a
     * one-second delayed rerun. The fourth falls through to the empty list.
     */
    private void recoverConnection() {
        if (retryCount < RETRY_LIMIT) {
            retryCount++;
            service.reconnect();
            backgroundHandler.postDelayed(this, RETRY_DELAY_MS);
        } else {
            listener.updatePurchases(new ArrayList<Purchase>());
        }
    }
}
