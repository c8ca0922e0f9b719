/*
 * Holds one store product's title, description, id, price strings, micro-amount and type, as
 * carried in StoreCatalog.items.
 */
package com.melravo.wsop.gp.billing.models;

public class ProductDetail {
    public String title;
    public String description;
    public String productId;
    public String price;
    public String priceCurrencyCode;
    public double priceAmountMicros;
    public String type;
}
