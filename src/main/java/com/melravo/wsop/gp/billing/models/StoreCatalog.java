/*
 * Holds the product details returned by a lookup and the ids reported invalid. Both lists start
 * empty rather than null, so consumers can iterate without checks.
 */
package com.melravo.wsop.gp.billing.models;

import java.util.ArrayList;

public class StoreCatalog {
    public ArrayList<ProductDetail> items;
    public ArrayList<String> invalidProductIds;

    public StoreCatalog() {
        items = new ArrayList<>();
        invalidProductIds = new ArrayList<>();
    }
}
