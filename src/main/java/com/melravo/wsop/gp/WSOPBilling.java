package com.melravo.wsop.gp;

import android.app.Activity;

/**
 * Store-independent billing contract; instances come from WSOPBillingFactory.
 */
public interface WSOPBilling {

    void onCreate(Activity activity);

    boolean hasUpdateAvailable();

    String getStoreName();

    void launchAppUpdate();

/**
 * setUserInformation
 * sets the user ID and email address
 */
    void setUserInformation(String userID, String emailAddress);

/**
 * onDestroy
 * disconnect the billing activity.
  */
    void onDestroy();

/**
 * getAllItems
 * gets all the items information from the store.
 */
    void getAllItems(String[] moreInventoryKeys);

/**
 * GetPurchases
 * get all the user purchases history from the store.
 */
    void getPurchases();

/**
 * consumePurchase
 * consume the item.
 */
    void consumePurchase(String uid, String sku);

/**
 * purchaseItem
 * buys the item.
 */
    void purchaseItem(String sku, String developerPayload, String extra) ;

    void onPurchaseDone(String data, String signature);

    void onPurchaseError(final int error);

    void onPurchaseCanceled(final int error);

    boolean isBillingSupported();

    /**
     * These values match the Google Play Billing response codes, so keep them unchanged.
     */
    public static final int DEVELOPER_ERROR = 5;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;
    public static final int OK = 0;
    public static final int CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;
    public static final int ITEM_ALREADY_OWNED = 7;
    /**
     * Request code for the purchase flow; it differs from PermissionManager's permission request
     * code.
     */
    public static final int PURCHASE_REQUEST_ID = 1234567890;

    /**
     * These repeat CANCELED, ITEM_NOT_OWNED, ITEM_ALREADY_OWNED and ERROR, so change each pair
     * together.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

}
