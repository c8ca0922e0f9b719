/*
 * Returns a new Google billing instance on every call, whatever the caller needs.
 */
package com.melravo.wsop.gp;

public class WSOPBillingFactory {
    public static WSOPBilling getWSOPBilling() {
        return new WSOPBillingGoogle();
    }
}
