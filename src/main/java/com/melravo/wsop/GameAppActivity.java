/*
 * Main Android activity that adds in-app billing, runtime permissions, session tracking and
 * deep-link forwarding to the inherited activity lifecycle. onCreate starts billing and the
 * permission manager, forwards any deep link in the launching intent to Unity, then stores the
 * application context in a public static field. onNewIntent repeats the forwarding for intents
 * that arrive while the app is already running. Purchase and permission results are routed back to
 * the billing object and the permission manager, and onDestroy tears both down before the
 * superclass.
 */
package com.melravo.wsop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appsflyer.AppsFlyerLib;
import com.ea.blast.MainActivity;
import com.melravo.wsop.gp.Automation;
import com.melravo.wsop.gp.PermissionManager;
import com.melravo.wsop.gp.WSOPBilling;
import com.melravo.wsop.gp.WSOPBillingFactory;
import com.melravo.wsop.gp.WSOPLog;
import com.melravo.wsop.gp.WSOPNotifications;
import com.melravo.wsop.gp.billing.exceptions.IAPException;
import com.melravo.wsop.gp.billing.utils.IAPHelper;
import com.unity3d.player.UnityPlayer;

public class GameAppActivity extends MainActivity {

    private static final String TAG = "GameAppActivity";

    /**
     * Obtained from the factory when the activity is constructed; it may be null, so every use
     * below checks for null first.
     */
    private final WSOPBilling mWSOPBilling = WSOPBillingFactory.getWSOPBilling();
    private final PermissionManager mPermissionManager = new PermissionManager();
    /**
     * Assigned at the end of onCreate, so it stays null until the first instance of this activity
     * has been created.
     */
    public static Context Context;
    public static final int MIN_RUNTIME_PERMISSION_SDK = 23;
    public static final int PERMISSION_REQUEST = 1234567891;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeBilling();
        mPermissionManager.onCreate(this);
        // Reads getIntent(), so a deep link that launched the app is forwarded when the activity
        // is first created.
        notifyIntentData();
        Context = getApplicationContext();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
	// The session is opened in onStart and closed in onStop, so it covers only the period when the
	// activity is visible.
	Appboy.getInstance(this).openSession(this);
        WSOPNotifications.createNotificationChannel();
    }
	
    @Override
    protected void onStop() 
    {
        super.onStop();
        // The Activity is no longer visible, close the session with Appboy.
        Appboy.getInstance(this).closeSession(this);
    }

    private void initializeBilling(){
        WSOPLog.i(TAG, "GameAppActivity: using WSOPBilling Google");
        if (mWSOPBilling == null)
        {
            WSOPLog.e(TAG, "WSOPBilling null");
		}else
        {
            mWSOPBilling.onCreate(this);
        }
    }

    /**
     * Handles deep links, when the application is already running.
     */
    @Override
    protected void onNewIntent(Intent  intent) {
      WSOPLog.v(TAG, "onNewIntent");
      // setIntent must come first, because notifyIntentData reads getIntent(), which would
      // otherwise still return the launching intent.
      setIntent(intent);
      notifyIntentData();
    }

    /**
     * Forwards the deep link of the current intent to Unity.
     */
    private void notifyIntentData( ) {
      Intent intent = this.getIntent();

      if( intent != null ) {
        String deepLink = intent.getDataString();
        WSOPLog.i(TAG, "notifyIntentData: deepLink = " + deepLink);
        if( deepLink != null ) {
        try {
            WSOPLog.d(TAG, "notifyIntentData: sending deep link to Unity: " + deepLink);
             // A failure to reach Unity is logged and swallowed, so the deep-link call below still
             // runs.
             UnityPlayer.UnitySendMessage("NativeMessageHandler", "OnNativeDeepLink", deepLink);
         } catch (Exception e) {
          WSOPLog.e(TAG, "UnitySendMessage failed" + e.getMessage());
         }
        }
      }
      // Runs on every call, even when there is no intent or no data string.
      AppsFlyerLib.getInstance().sendDeepLinkData(this);
    }

    @Override
    protected void onDestroy() {
        WSOPLog.d(TAG, "onDestroy");

        if (mWSOPBilling != null) {
            mWSOPBilling.onDestroy();
        }

        if (mPermissionManager != null) {
            mPermissionManager.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only purchase results are handled here; other request codes are ignored.
        if (requestCode == WSOPBilling.PURCHASE_REQUEST_ID) {
            if (mWSOPBilling == null) {
                return;
            }

            try {
                // Any result other than RESULT_OK, including a user cancel, takes the canceled
                // path. An IAPException from either path is reported through onPurchaseError with
                // its error code.
                if (resultCode == Activity.RESULT_OK) {
                    IAPHelper.processIntentSuccess(data, mWSOPBilling);
                } else {
                    IAPHelper.processIntentCanceled(data, mWSOPBilling);
                }
            } catch (IAPException iapException) {
                mWSOPBilling.onPurchaseError(iapException.getErrorCode());
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Below API 23, the method returns early without calling the superclass.
        if (Build.VERSION.SDK_INT < MIN_RUNTIME_PERMISSION_SDK) return;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results carrying PERMISSION_REQUEST reach the permission manager.
        if (requestCode == PERMISSION_REQUEST && mPermissionManager != null){
            mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    public void showToastMessage(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    public void getAutomationDetails(){
        // Passes the current intent, which after onNewIntent is the most recently delivered one.
        Automation.handleAutomationIntent(this.getIntent());
    }

}
