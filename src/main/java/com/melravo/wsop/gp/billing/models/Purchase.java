/*
 * Holds one purchase record. purchaseData is a JSON string that PurchaseParser reads for the
 * token, sku and order id, and signatureData accompanies it. Fields are public and mutable, and
 * the constructor takes orderId before sku.
 */
package com.melravo.wsop.gp.billing.models;

public class Purchase {
    public String sku;
    public String orderId;
    public String purchaseData;
    public String signatureData;

    public Purchase(String orderId, String sku, String purchaseData, String signatureData) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseData = purchaseData;
        this.signatureData = signatureData;
    }
}
