package com.melravo.wsop.gp.billing.utils;

import android.content.Intent;

import com.melravo.wsop.gp.WSOPBilling;
import com.melravo.wsop.gp.billing.exceptions.IAPException;

/**
 * Reads the Play Store buy screen's answer (request code WSOPBilling.PURCHASE_REQUEST_ID) and
 * hands it to billing.
 */
public class IAPHelper {
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * A purchase with its data and signature goes to onPurchaseDone, data first. Any other code
     * throws with that code; missing data throws with ERROR.
     */
    public static void processIntentSuccess(Intent data, WSOPBilling billing) throws IAPException {
        int responseCode = getResponseCode(data, WSOPBilling.ERROR);
        if (responseCode != WSOPBilling.OK) {
            throw new IAPException(responseCode, "purchase failed with response code " + responseCode);
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        if (purchaseData == null || signature == null) {
            throw new IAPException(WSOPBilling.ERROR, "purchase data missing");
        }
        billing.onPurchaseDone(purchaseData, signature);
    }

    /**
     * The answer's code goes to onPurchaseCanceled; without one, the user cancelled.
     */
    public static void processIntentCanceled(Intent data, WSOPBilling billing) {
        billing.onPurchaseCanceled(getResponseCode(data, WSOPBilling.BILLING_RESPONSE_RESULT_USER_CANCELED));
    }

    /**
     * The Play Store sends the code as an int or a long.
     */
    private static int getResponseCode(Intent data, int fallback) {
        Object code = (data == null || data.getExtras() == null) ? null : data.getExtras().get(RESPONSE_CODE);
        return code instanceof Number ? ((Number) code).intValue() : fallback;
    }
}
