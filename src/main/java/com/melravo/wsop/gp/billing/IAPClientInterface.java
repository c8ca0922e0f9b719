/*
 * Declares the callbacks a billing client implements to receive owned purchases, purchase and
 * consume outcomes, catalog results and numeric error codes. It also exposes the client's version
 * number and telemetry hooks.
 */
package com.melravo.wsop.gp.billing;

import com.melravo.wsop.gp.billing.models.Purchase;
import com.melravo.wsop.gp.billing.models.StoreCatalog;

import java.util.ArrayList;

public interface IAPClientInterface {
    void OnGetUserPurchases(ArrayList<Purchase> purchases);

    void OnPurchaseDone(Purchase purchase);

    void OnPurchaseError(int errorCode, String orderId);

    void OnPurchaseCanceled(int code);

    void OnConsumePurchaseSuccess(String orderId);

    void OnConsumePurchaseError(int responseCode);

    void OnGetAllItemsDone(StoreCatalog store);

    void OnGetAllItemsError(int responseCode, String response);

    int getClientVersionNumber();

    void SendTelemetryEvent(String param);

    /**
     * Kept only for existing callers; SendTelemetryEvent takes a single string instead.
     */
    @Deprecated
    void SendTelemetryToUnity(String category, String id, String status);
}
